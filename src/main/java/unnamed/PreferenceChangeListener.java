/*
 * Watches shared preferences and recreates the activity when the changed key matches the
 * night_mode string resource.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.brivorio.brivorio.R;

/**
 * Recreates the screen when night mode changes, so that its theme applies.
 */
public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final Activity activity;

	public PreferenceChangeListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Calling equals on the resource string keeps a null key from throwing.
		if (activity.getString(R.string.night_mode).equals(key)) {
			activity.recreate();
		}
	}
}
