/*
 * Exercises the draw screen end to end on a loaded main activity. Strokes are replayed as touch
 * events on the DrawView and the screen's buttons are clicked. Results are read back from private
 * fields of DrawView and the translation view by reflection. press keeps each click and its
 * animation in step by idling the looper and drawing frames before and after 400 ms. The
 * recognition button's label moves through Recognize, Manual and Translate, and the tests rely on
 * that order of modes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.RecognizerTest.HITO;
import static unnamed.RecognizerTest.HON;
import static unnamed.RecognizerTest.KUCHI;
import static unnamed.RecognizerTest.NICHI;
import static unnamed.RecognizerTest.TEN;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.DrawView;
import com.brivorio.brivorio.R;
import com.brivorio.popups.ManualSelectionView;
import com.brivorio.popups.TranslationView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The draw screen as a user works it: strokes drawn with MotionEvents on the DrawView, clicks on
 * its buttons, the screen drawn as a frame would draw it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawScreenTest {
	private Brivorio_main activity;
	private DrawView drawView;
	private Button recognition;

	@Before
	public void launch() throws Exception {
		// The state is static and decides the first screen, so it is reset here; DRAW brings up
		// the draw screen whose views are looked up below.
		DataFragment.state = DataState.DRAW;
		activity = Robolectric.buildActivity(Brivorio_main.class).setup().get();
		// Waits up to 500 rounds of idle plus 20 ms, about 10 s, for the dictionary load, since
		// recognition results are looked up in it.
		for (int i = 0; i < 500 && !DataFragment.isFilesLoaded(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		drawView = (DrawView) activity.findViewById(R.id.draw_view);
		recognition = (Button) activity.findViewById(R.id.recognition_button);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each stroke is a flat list of x, y pairs in hundredths of size, offset by left and top. With
	 * left 60, top 40 and size 200, the point (50, 20) lands at (160, 80).
	 */
	private void draw(float left, float top, float size, float[][] strokes) {
		for (float[] stroke : strokes) {
			for (int i = 0; i < stroke.length; i += 2) {
				// A stroke's first point is ACTION_DOWN and the rest ACTION_MOVE; ACTION_UP then
				// closes the stroke, sent at (0, 0).
				int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
				touch(drawView, action, left + stroke[i] * size / 100, top + stroke[i + 1] * size / 100);
			}
			touch(drawView, MotionEvent.ACTION_UP, 0, 0);
		}
	}

	private static void touch(View view, int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/** Draws the window as a frame does, into a bitmap, at the time of now; the last one is saved. */
	private void frame() throws Exception {
		View decor = activity.getWindow().getDecorView();
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		// Setting mDrawingTime to now makes running animations draw at the current clock.
		ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The file is overwritten on every frame, and the target directory must already exist or
		// FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/draw-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Clicks the button and lets the screen draw and its animation play. */
	private void press(View button) throws Exception {
		button.performClick();
		idle();
		frame();
		// Advancing 400 ms lets the animation started by the click run on before the second frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		frame();
	}

	/**
	 * These helpers read private fields by name, so renaming items, recognitionResult or paths
	 * breaks the tests at runtime, not at compile time.
	 */
	private List<TranslationEntry> entries() {
		return ReflectionHelpers.getField(activity.findViewById(R.id.translation_view), "items");
	}

	private RecognizedText result() {
		return ReflectionHelpers.getField(drawView, "recognitionResult");
	}

	private int strokes() {
		return ((List<?>) ReflectionHelpers.getField(drawView, "paths")).size();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void recognizesLooksUpCopiesResetsAndClears() throws Exception {
		press(recognition);
		assertEquals("Recognize", recognition.getText().toString());
		assertNull(result());
		assertEquals(View.INVISIBLE, visibility(R.id.result_layout));

		draw(60, 40, 200, TEN);
		press(recognition);
		assertEquals(1, result().getCharacterCount());
		assertEquals("十", result().getCharacter(0).candidates.get(0));
		assertEquals("十", entries().get(0).mainText);
		assertEquals(View.VISIBLE, visibility(R.id.result_layout));
		assertEquals(true, drawView.getAnimation().hasEnded()); // the strokes stay aside
		assertEquals("Manual", recognition.getText().toString());

		// A long press on the entry offers to copy it.
		TranslationView translationView = (TranslationView) activity.findViewById(R.id.translation_view);
		touch(translationView, MotionEvent.ACTION_DOWN, 20, 20);
		// Advancing the clock past the long-press timeout fires the long click before the finger
		// lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(translationView, MotionEvent.ACTION_UP, 20, 20);
		idle();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertEquals(true, popup.isShowing());
		((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("十", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(false, popup.isShowing());

		// Reset takes the result away and keeps the strokes; then it undoes the last stroke.
		press(activity.findViewById(R.id.reset_button));
		assertNull(result());
		assertEquals(View.INVISIBLE, visibility(R.id.result_layout));
		assertEquals("Recognize", recognition.getText().toString());
		// TEN has two strokes, and both remain after the first reset.
		assertEquals(2, strokes());
		press(activity.findViewById(R.id.reset_button));
		// A second reset, with no result left, removes only the last stroke.
		assertEquals(1, strokes());

		// Clear removes the strokes and a result.
		press(recognition);
		assertEquals(View.VISIBLE, visibility(R.id.result_layout));
		press(activity.findViewById(R.id.clear_button));
		assertEquals(0, strokes());
		assertNull(result());
		assertEquals(View.INVISIBLE, visibility(R.id.result_layout));
	}

	@Test
	public void readsWordsAcrossAndDownAndTakesTheChosenCandidate() throws Exception {
		// HITO and KUCHI are drawn side by side, from left 20 and 180, and read across as one
		// word.
		draw(20, 40, 130, HITO);
		draw(180, 50, 110, KUCHI);
		press(recognition);
		assertEquals(2, result().getCharacterCount());
		assertEquals("人口", entries().get(0).mainText);

		// Manual mode lists each character's candidates; choosing another one changes the word.
		press(recognition);
		assertEquals(View.VISIBLE, visibility(R.id.manual_layout));
		assertEquals("Translate", recognition.getText().toString());
		ManualSelectionView first = (ManualSelectionView) ((ViewGroup) activity.findViewById(R.id.manual_linear))
				.getChildAt(0);
		CharacterList candidates = ManualSelectionView.getCharacters(first);
		int chosen = 1;
		// The search starts past the first candidate and assumes 入 is among them.
		while (!candidates.get(chosen).equals("入")) {
			chosen++;
		}
		// Candidates are rows kanjiSize tall, so y = kanjiSize * (chosen + 0.5) hits the middle of
		// row chosen. With kanjiSize 40 and chosen 2, that gives y = 100.
		touch(first, MotionEvent.ACTION_DOWN, 10, first.kanjiSize * (chosen + 0.5f));
		touch(first, MotionEvent.ACTION_UP, 10, first.kanjiSize * (chosen + 0.5f));
		assertEquals(true, first.isDirty());
		press(recognition);
		assertEquals(View.INVISIBLE, visibility(R.id.manual_layout));
		assertEquals("入口", entries().get(0).mainText);
		press(activity.findViewById(R.id.clear_button));

		// Vertical writing: one character under the other.
		Button orientation = (Button) activity.findViewById(R.id.orientation_button);
		press(orientation);
		assertEquals("Vertical", orientation.getText().toString());
		// NICHI is placed within y 5 to 120 and HON within 135 to 250, so the two read top to
		// bottom.
		draw(100, 5, 115, NICHI);
		draw(100, 135, 115, HON);
		press(recognition);
		assertEquals(2, result().getCharacterCount());
		assertEquals(true, result().getCharacter(0).bounds.bottom < result().getCharacter(1).bounds.top);
		assertEquals("日本", entries().get(0).mainText);
	}

	/** The strokes' span times the scale they shrink by; scaleLimit is 0.5 in draw_screen. */
	private float scaledSpan() {
		int span = (Integer) ReflectionHelpers.getField(drawView, "maxCoord")
				- (Integer) ReflectionHelpers.getField(drawView, "minCoord");
		return span * (Float) ReflectionHelpers.getField(drawView, "scale");
	}

	@Test
	public void writingOverHalfTheViewShrinksToHalfOfIt() throws Exception {
		// Writing 0.7 of the height tall exceeds the half-view limit, so recognition must scale
		// the strokes to half the height, within 1 pixel.
		draw(20, 10, drawView.getHeight() * 0.7f, TEN);
		press(recognition);
		assertEquals(drawView.getHeight() * 0.5f, scaledSpan(), 1);
		press(activity.findViewById(R.id.clear_button));

		press(activity.findViewById(R.id.orientation_button));
		draw(10, 20, drawView.getWidth() * 0.7f, TEN);
		press(recognition);
		assertEquals(drawView.getWidth() * 0.5f, scaledSpan(), 1);
	}
}
