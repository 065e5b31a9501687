/*
 * Sets an activity's theme from the night mode flag in the preferences file, using day when the
 * flag is missing. Because setTheme affects only views inflated afterwards, this must be called
 * before the activity sets its content.
 */
package unnamed;

import android.app.Activity;

import com.brivorio.brivorio.R;

/**
 * Applies the settings that a screen started from outside the main screen follows: the day or
 * night theme, from the settings file where the other auxiliary screens read it.
 */
public class AppSetup {
	public static void applyPreferences(Activity activity) {
		boolean nightMode = activity.getSharedPreferences("preferences", Activity.MODE_PRIVATE)
				.getBoolean(activity.getString(R.string.night_mode), false);
		activity.setTheme(nightMode ? R.style.AuxiliaryStyleNight : R.style.AuxiliaryStyleDay);
	}
}
