package com.brivorio.auxiliaryActivities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.brivorio.brivorio.R;

/**
 * Base for full-screen auxiliary activities whose day or night theme follows the night_mode
 * preference.
 */
public abstract class AuxiliaryActivityNonFloating extends AuxiliaryActivity {

    /**
     * Changes the theme of this activity to night/day mode
     *
     * @param nightMode enable night mode if true, disable if false
     */
    public void applyNightTheme(boolean nightMode) {
        setTheme(nightMode ? R.style.AuxiliaryStyleNight : R.style.AuxiliaryStyleDay);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // setTheme only affects views inflated afterwards, so subclasses must set content after
        // this call.
        super.onCreate(savedInstance);
        // Determine if night mode should be used.
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        String nightModeKey = getString(R.string.night_mode);
        // A preference never stored counts as day mode.
        boolean nightMode = prefs.getBoolean(nightModeKey, false);
        // Apply night mode
        applyNightTheme(nightMode);
    }
}
