package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	public PreferenceChangeListener(Activity activity) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
