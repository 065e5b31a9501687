/*
 * Runs the gallery screen on a picture opened through ImageTestBase. The picture must be drawn in
 * the reading view, and a cursor on its text must give boxes and entries in both writing
 * orientations. The opener setting must choose between the chooser and the camera app, and the
 * screen must survive recreation with its orientation lock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryScreenTest extends ImageTestBase {
	@Test
	public void pictureFromTheGalleryShows() throws Exception {
		launch();
		GalleryScreen screen = openPicture();
		assertEquals(DataState.GALLERY, DataFragment.state);
		assertTrue(activity.findViewById(R.id.to_gallery).isSelected());
		View view = screen.readingView;
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		// A pixel near the top centre must be strongly red, showing the picture reached the view.
		assertTrue(Color.red(drawn.getPixel(view.getWidth() / 2, 2)) > 200);
	}

	@Test
	public void cursorOnTheTextGivesBoxesAndEntries() throws Exception {
		launch();
		GalleryScreen screen = openPicture();
		// The cursor at (60, 320) lands on the horizontal text, giving two boxes that read 日本.
		placeCursor(screen.readingView, true, 60, 320);
		assertEquals(2, screen.readingView.getBoxes().size());
		assertEquals("日本", entries(screen).get(0).mainText);

		Button orientation = screen.orientationButton;
		assertEquals(Brivorio_main.horizontalLabel, orientation.getText().toString());
		orientation.performClick();
		assertEquals(Brivorio_main.verticalLabel, orientation.getText().toString());
		// After the switch to vertical, the cursor at (130, 250) must give boxes stacked top to
		// bottom in a zone taller than wide. They are read as separate entries, 日 then 山.
		placeCursor(screen.readingView, true, 130, 250);
		List<RectF> boxes = screen.readingView.getBoxes();
		assertEquals(2, boxes.size());
		assertTrue(boxes.get(1).top > boxes.get(0).bottom);
		assertTrue(screen.readingView.getZone().height() > screen.readingView.getZone().width());
		assertEquals("日", entries(screen).get(0).mainText);
		assertEquals("山", entries(screen).get(1).mainText);
	}

	@Test
	public void openerSettingPicksGalleryOrCameraApp() throws Exception {
		// Opener 1 is stored before launch, and the gallery button then starts its activity with
		// request code 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
				.putInt("default image opener", 1).commit();
		launch();
		click(R.id.to_gallery);
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, gallery.requestCode);

		activity.getSharedPreferences("preferences", 0).edit().putInt("default image opener", 0).commit();
		Brivorio_main.startSettingsActivity(activity);
		// Returning RESULT_OK from settings after storing opener 0 is what makes the next gallery
		// click start the camera app.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		click(R.id.to_gallery);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture is read from temp.jpg, which must be gone once the screen shows it.
		File photo = pictureFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(screen() instanceof GalleryScreen);
		assertFalse(photo.exists());
	}

	@Test
	public void galleryScreenSurvivesRotation() throws Exception {
		launch();
		openPicture();
		// The lock taken by the gallery screen must come back unchanged after recreation.
		int locked = activity.getRequestedOrientation();
		controller.recreate();
		activity = controller.get();
		idle();
		GalleryScreen screen = screen();
		assertEquals(locked, activity.getRequestedOrientation());
		placeCursor(screen.readingView, true, 60, 320);
		assertEquals(2, screen.readingView.getBoxes().size());
	}
}
