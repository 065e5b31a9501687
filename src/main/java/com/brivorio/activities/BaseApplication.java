/*
 * Gives activities one entry point for received text: handleText starts TranslateActivityBrivorio
 * with the text put as EXTRA_TEXT.
 */
package com.brivorio.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brivorio.brivorio.TranslateActivityBrivorio;

/**
 * The application class that the text-receiving activities cast to.
 */
public class BaseApplication extends Application {
	/**
	 * Opens the translation screen for the text (null for none).
	 */
	public void handleText(Activity activity, String text) {
		// The intent is started from the given activity's context, so the translation screen opens
		// on top of that activity.
		activity.startActivity(new Intent(activity, TranslateActivityBrivorio.class).putExtra(Intent.EXTRA_TEXT, text));
	}
}
