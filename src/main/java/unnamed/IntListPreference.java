/*
 * A ListPreference stored as an int: the chosen entry value is parsed to an int on save and turned
 * back into text on read.
 */
package unnamed;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list setting kept as the int that the code reads; its entry values are the ints written out.
 */
public class IntListPreference extends ListPreference {
	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Entry values must be decimal ints such as "3"; anything else throws
		// NumberFormatException here.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// Without the contains test an absent key would read as "0" instead of the default.
		return getSharedPreferences().contains(getKey()) ? String.valueOf(getPersistedInt(0)) : defaultReturnValue;
	}
}
