/*
 * Gives screen tests run under Robolectric with native graphics a common start. Before each test
 * it resets the app's static state. launch starts the main activity and waits for its files to
 * load, and the other helpers click views, fetch the fragment in the container and run the main
 * looper. It also paints a fixed 480 x 640 picture and saves it as PNG. openPicture feeds that
 * picture through the gallery button and the chooser's answer, and placeCursor maps picture points
 * to view touches so a subclass can put the cursor on a known character. launch must run before
 * any helper that uses activity.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches the main activity as a user would and makes the test picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ImageTestBase {
	/**
	 * Both fields are set by launch and stay null before it, so click, screen and openPicture must
	 * follow a launch call.
	 */
	ActivityController<Brivorio_main> controller;
	Brivorio_main activity;

	/**
	 * DataFragment.state and Brivorio_main.reloadDatabase are static, so they outlive an activity;
	 * resetting them before each test keeps one test's leftover values from changing how the next
	 * launch starts.
	 */
	@Before
	public void reset() {
		DataFragment.state = DataState.DRAW;
		Brivorio_main.reloadDatabase = false;
	}

	static void idle() {
		// Runs the tasks now due on the main looper, so posted UI work finishes before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void launch() throws Exception {
		// setup drives the activity through create, start, post-create, resume and visible before
		// the wait begins.
		controller = Robolectric.buildActivity(Brivorio_main.class).setup();
		activity = controller.get();
		// Polls at most 200 times, 20 ms apart, so about four seconds plus idle time; if the files
		// are still not loaded then, the loop just ends and no failure is raised here.
		for (int i = 0; i < 200 && !DataFragment.isFilesLoaded(); i++) {
			idle();
			Thread.sleep(20);
		}
		// One more idle runs whatever the load posted after the last check.
		idle();
	}

	void click(int id) {
		// findViewById gives null for an id that is not in the current layout, and performClick
		// then throws a NullPointerException.
		activity.findViewById(id).performClick();
		idle();
	}

	<T> T screen() {
		// Unchecked cast to whatever type the caller assigns to, so a different fragment in the
		// container fails with ClassCastException at the caller's assignment, not here.
		return (T) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** 日本 on the middle line, 山 under 日, black on a light background. */
	static Bitmap picture() {
		// The 480 x 640 size must match the source rectangle that placeCursor maps from, or its
		// touches land off the drawn characters.
		Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(240, 238, 230));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(100);
		canvas.drawText("日", 80, 358, paint);
		canvas.drawText("本", 220, 358, paint);
		canvas.drawText("山", 80, 508, paint);
		return bitmap;
	}

	/**
	 * Creates missing parent folders, writes the picture as PNG and hands back the same file for
	 * chaining; PNG is lossless, so the quality value 100 has no effect.
	 */
	static File pictureFile(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Drags the cursor onto the picture's point x, y and lets go. */
	static void placeCursor(ReadingView view, boolean fit, float x, float y) {
		Matrix matrix = new Matrix();
		// Maps picture coordinates to view coordinates: FILL stretches each axis on its own,
		// CENTER keeps the aspect ratio and centres. For a 1080 x 1280 view, CENTER scales by
		// min(2.25, 2) = 2, leaving a 960-wide image offset by 60, so (100, 300) becomes (260,
		// 600); FILL would give (225, 600).
		matrix.setRectToRect(new RectF(0, 0, 480, 640), new RectF(0, 0, view.getWidth(), view.getHeight()),
				fit ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
		float[] point = {x, y};
		matrix.mapPoints(point);
		// The finger point is the mapped point minus the cursor offsets from getSizes, so the
		// dragged cursor, not the finger, ends on x, y.
		float fx = point[0] - Brivorio_main.getSizes().cursorOffsetX, fy = point[1] - Brivorio_main.getSizes().cursorOffsetY;
		long t = SystemClock.uptimeMillis();
		// The press starts 20 px left of and below the target, so the move that follows is a real
		// drag onto fx, fy; all three events share the time t.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx - 20, fy + 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, fx, fy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, fx, fy, 0));
		idle();
	}

	/**
	 * Fails at once unless the result layout is visible, then reads translationView's private
	 * items list by reflection, so renaming that field breaks every caller.
	 */
	static List<TranslationEntry> entries(ImageFragment screen) {
		assertEquals(View.VISIBLE, screen.resultLayout.getVisibility());
		return ReflectionHelpers.getField(screen.translationView, "items");
	}

	/** The gallery button and the chooser's gallery answer, handing back the picture. */
	GalleryScreen openPicture() throws Exception {
		// The chooser must be started for result with request code 10; the answer is then given as
		// the gallery would give it, RESULT_OK with a file Uri of a newly written picture in the
		// app's files folder.
		click(R.id.to_gallery);
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, chooser.requestCode);
		File file = pictureFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png"));
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The result is handled through the main looper, so idle runs before the copy is checked.
		idle();
		// The app's cache file must hold the picked file byte for byte, so any re-encoding or
		// partial copy fails here.
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(Brivorio_main.getCacheFile().toPath()));
		// Returns whatever fragment now fills the container, cast to GalleryScreen.
		return screen();
	}
}
