/*
 * Handles every upper-bar button through one onClick that compares the clicked view with the
 * buttons it was given. DataFragment.state records the current screen: draw and camera clicks set
 * it and replace the fragment, and the selected highlight is redrawn from it after each click. The
 * gallery is the exception: it is highlighted while state keeps the screen to return to. Clicks do
 * nothing until setEnabled(true), and nothing after release.
 */
package unnamed;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.brivorio.brivorio.BrivorioWithExceptions;
import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;

/**
 * Switches the screen in the fragment container with its orientation (the draw screen follows the
 * sensor, the camera screen locks the one it opens in), keeps DataFragment.state and the buttons'
 * selected states, and opens the image chooser, the settings, the info screen and live detection.
 */
public class MenuClickListener implements MenuController {
	private Brivorio_main activity;
	private ImageButton toGallery, toCamera, toDraw;
	private Button settings, info, liveDetection;
	private boolean enabled;

	public MenuClickListener(Brivorio_main activity, ImageButton toGallery, ImageButton toCamera,
			ImageButton toDraw, Button settings, Button info, Button liveDetection) {
		this.activity = activity;
		this.toGallery = toGallery;
		this.toCamera = toCamera;
		this.toDraw = toDraw;
		this.settings = settings;
		this.info = info;
		this.liveDetection = liveDetection;
	}

	@Override
	public void onClick(View v) {
		if (!enabled || activity == null) {
			return;
		}
		if (v == toDraw) {
			// Replaces only when the state or the shown fragment differs, so a second click on the
			// current screen does not rebuild it.
			if (DataFragment.state != DataState.DRAW || !(currentScreen() instanceof DrawScreen)) {
				DataFragment.state = DataState.DRAW;
				showScreen(activity.getDrawScreen());
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else if (v == toCamera) {
			if (DataFragment.state != DataState.CAMERA || !(currentScreen() instanceof CameraScreen)) {
				DataFragment.state = DataState.CAMERA;
				showScreen(activity.getCameraScreen());
				// Kept in the data fragment so that a recreate locks the same orientation
				DataFragment.Orientation locked = new DataFragment.Orientation(BrivorioWithExceptions.getScreenOrientation(activity));
				// The orientation is read before setRequestedOrientation changes anything, so the
				// lock is the one the camera screen opened in.
				Brivorio_main.getDataFragment().screenOrientation = locked;
				activity.setRequestedOrientation(locked.orientation);
			}
		} else if (v == toGallery) {
			// The screen to come back to when no image comes
			activity.savedState = DataFragment.state;
			activity.openImage();
			select(DataState.GALLERY);
			return;
		} else if (v == settings) {
			Brivorio_main.startSettingsActivity(activity);
		} else if (v == info) {
			Brivorio_main.startInfoActivity(activity);
		} else if (v == liveDetection) {
			Fragment f = currentScreen();
			// Outside the camera screen the live button does nothing but refresh the highlight.
			if (f instanceof CameraScreen) {
				CameraScreen cameraScreen = (CameraScreen) f;
				cameraScreen.setLive(!cameraScreen.isLive());
			}
		}
		select(DataFragment.state);
	}

	private Fragment currentScreen() {
		return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private void showScreen(Fragment screen) {
		activity.getFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).commit();
	}

	private void select(int state) {
		toDraw.setSelected(state == DataState.DRAW);
		toCamera.setSelected(state == DataState.CAMERA);
		toGallery.setSelected(state == DataState.GALLERY);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Enabling redraws the highlight, since the state may have been changed elsewhere while
		// clicks were ignored.
		if (enabled && activity != null) {
			select(DataFragment.state);
		}
	}

	@Override
	public void release() {
		enabled = false;
		activity = null;
	}
}
