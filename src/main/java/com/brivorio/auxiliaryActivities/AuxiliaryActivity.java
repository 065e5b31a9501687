/*
 * Shares two pieces of state among secondary screens. The first is the static current: it is set
 * in onCreate and cleared in onDestroy only by the activity it points to, so a screen that
 * finishes after a newer one was created leaves the newer one in place. The second is a per-screen
 * listener on the preferences file, registered in onResume and removed in onPause, so it hears
 * changes only while the screen is in front. Subclasses opt in by overriding
 * getPreferenceChangeListener and getContentView, both of which return null here.
 */
package com.brivorio.auxiliaryActivities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.brivorio.brivorio.BrivorioActivity;

/**
 * Base of the secondary screens. The one shown last is kept in current, so that the whole app can
 * be closed from the main activity.
 */
public abstract class AuxiliaryActivity extends BrivorioActivity {
	public static AuxiliaryActivity current;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	/**
	 * current is cleared before finishing, so the finishing screen's onDestroy no longer finds
	 * itself there and a second call does nothing.
	 */
	public static void finishCurrent() {
		AuxiliaryActivity activity = current;
		current = null;
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * The view that holds the screen's content.
	 */
	public View getContentView() {
		return null;
	}

	/**
	 * The listener that is told of setting changes while the screen shows, or null.
	 */
	public SharedPreferences.OnSharedPreferenceChangeListener getPreferenceChangeListener() {
		return null;
	}

	public void showInfoDialog(int titleRes, int messageRes) {
		new AlertDialog.Builder(this).setTitle(titleRes).setMessage(messageRes)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
	}

	/**
	 * The screen's preference listener hears the settings file while the screen shows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is asked for again on each resume. The field keeps the exact object, so
		// onPause unregisters the same listener that was registered.
		preferenceListener = getPreferenceChangeListener();
		if (preferenceListener != null) {
			getSharedPreferences("preferences", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceListener);
		}
	}

	@Override
	protected void onPause() {
		if (preferenceListener != null) {
			getSharedPreferences("preferences", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceListener);
			preferenceListener = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}
}
