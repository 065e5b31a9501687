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

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}
}
