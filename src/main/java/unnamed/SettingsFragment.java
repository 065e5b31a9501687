/*
 * Builds the settings screen from R.xml.settings and stores every value in the shared preferences
 * file named "preferences".
 */
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.brivorio.brivorio.R;

/**
 * The settings that the app reads, kept in the file "preferences" where they are read.
 */
public class SettingsFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the preferences are added, so that their initial values are read from
		// and written to this file and not the default one.
		getPreferenceManager().setSharedPreferencesName("preferences");
		addPreferencesFromResource(R.xml.settings);
	}
}
