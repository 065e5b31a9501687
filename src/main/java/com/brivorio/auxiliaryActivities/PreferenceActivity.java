/*
 * Shows a settings screen whose theme follows a stored night-mode flag, and hosts a settings
 * fragment in the window's root content view.
 */
package com.brivorio.auxiliaryActivities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import unnamed.PreferenceChangeListener;
import unnamed.SettingsFragment;
import com.brivorio.brivorio.R;

/**
 * This activity displays the preferences for the application.
 */

public class PreferenceActivity extends AuxiliaryActivityNonFloating {
    @Override
    public SharedPreferences.OnSharedPreferenceChangeListener getPreferenceChangeListener() {
        // Each call builds a new listener bound to this activity.
        return new PreferenceChangeListener(this);
    }

    @Override
    public View getContentView() {
        // Returns the same root container that onCreate fills with the settings fragment.
        return findViewById(android.R.id.content);
    }

    @Override
    public void applyNightTheme(boolean night) {
        if (night) {
            setTheme(R.style.ThemeOverlay_AppCompat_Dark);
        } else {
            setTheme(R.style.ThemeOverlay_AppCompat_Light);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag from the private "preferences" file; if it was never saved, the default
        // false selects the light theme.
        applyNightTheme(getSharedPreferences("preferences", MODE_PRIVATE)
                .getBoolean(getString(R.string.night_mode), false));
        // Replace swaps out whatever the root container holds for a new settings fragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
