/*
 * Chooses the day or night floating style from the stored night-mode preference, which defaults to
 * false, once the parent onCreate has run.
 */
package com.brivorio.auxiliaryActivities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.brivorio.brivorio.R;

public abstract class FloatingActivity extends AuxiliaryActivity {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Determine if night mode should be used.
        final SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        final String nightModeKey = getString(R.string.night_mode);
        final boolean nightMode = prefs.getBoolean(nightModeKey, false);
        // Uses the intent-chooser styles rather than the auxiliary styles that non-floating
        // activities apply.
        setTheme(nightMode ? R.style.IntentChooserStyleNight : R.style.IntentChooserStyleDay);
    }
}
