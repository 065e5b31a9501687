package unnamed;

import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {
}
