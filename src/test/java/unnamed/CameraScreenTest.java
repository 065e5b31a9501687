/*
 * Drives CameraScreen on the main activity launched by ImageTestBase, with a shadow camera mounted
 * a quarter turn and frames built from a test picture. Live frames must give boxes and entries,
 * and a cancelled image chooser must give the camera back. The orientation each screen requests
 * must survive recreation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest extends ImageTestBase {
	/** The picture as a frame of a camera turned a quarter (NV21: grey plane, then neutral colour). */
	static byte[] frame(Bitmap picture) {
		// The frame is the picture turned a quarter, so frame row r, column c reads picture pixel
		// (h - 1 - r, c). For a 480 x 640 picture, w = 640 and h = 480, so index 0 reads picture
		// pixel (479, 0).
		int w = picture.getHeight(), h = picture.getWidth();
		// NV21 holds w * h luma bytes, then w * h / 2 chroma bytes: 640 x 480 gives 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int i = 0; i < frame.length; i++) {
			int c = i < w * h ? picture.getPixel(h - 1 - i / w, i % w) : Color.GRAY;
			// Luma uses the 0.299, 0.587 and 0.114 weights, and every chroma byte is 128, so the
			// frame carries no colour.
			frame[i] = (byte) (i < w * h ? (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 : 128);
		}
		return frame;
	}

	CameraScreen openCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(R.id.to_camera);
		CameraScreen screen = screen();
		SurfaceView surface = (SurfaceView) ((ViewGroup) screen.getView()).getChildAt(0);
		// Reporting the surface as changed, with its size, lets the screen start the preview
		// asserted next.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(),
				surface.getHeight());
		assertTrue(shadowOf(screen.camera).isPreviewing());
		return screen;
	}

	int liveColour() {
		return ((ColorDrawable) activity.findViewById(R.id.live_detection).getBackground()).getColor();
	}

	@Test
	public void liveCameraFramesGiveBoxesAndEntries() throws Exception {
		// Written before launch so the screen reads it when it opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
				.putBoolean("Camera sleep", false).commit();
		launch();
		CameraScreen screen = openCamera();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(Brivorio_main.getColors().detectionOn, liveColour());
		shadowOf(screen.camera).invokePreviewCallback(frame(picture()));
		idle();
		assertEquals(2, screen.readingView.getBoxes().size());
		assertEquals("日本", entries(screen).get(0).mainText);

		click(R.id.live_detection);
		assertEquals(Brivorio_main.getColors().detectionOff, liveColour());
		// With live detection off, this blank frame leaves the two boxes as they were; only
		// placing the cursor by hand clears them.
		shadowOf(screen.camera).invokePreviewCallback(frame(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
		assertEquals(2, screen.readingView.getBoxes().size());
		placeCursor(screen.readingView, false, 60, 320);
		assertEquals(0, screen.readingView.getBoxes().size());
	}

	@Test
	public void cancelledChooserLeavesTheScreenUsable() throws Exception {
		launch();
		CameraScreen screen = openCamera();
		click(R.id.to_gallery);
		assertEquals(null, screen.camera);
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		controller.pause();
		// Result code 3 with no data is not RESULT_OK, so the screen must go back to the camera
		// with the same fragment.
		shadowOf(activity).receiveResult(chooser.intent, 3, null);
		controller.resume();
		idle();
		assertEquals(DataState.CAMERA, DataFragment.state);
		assertTrue(activity.findViewById(R.id.to_camera).isSelected());
		assertTrue(screen.camera != null && screen() == screen);
		click(R.id.to_draw);
		assertTrue(screen() instanceof DrawScreen);
	}

	@Test
	public void drawFollowsTheSensorAndCameraKeepsItsOrientation() throws Exception {
		launch();
		openPicture();
		click(R.id.to_draw);
		// Draw follows the sensor, while the camera screen locks portrait, and recreation must
		// keep that lock.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		openCamera();
		int locked = activity.getRequestedOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, locked);
		controller.recreate();
		activity = controller.get();
		assertEquals(locked, activity.getRequestedOrientation());
	}
}
