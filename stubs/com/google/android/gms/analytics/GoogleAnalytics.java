// Stand-in for Google Analytics' GoogleAnalytics (outside service, not rebuilt): it records
// activity starts and stops locally and sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public final List<String> started = new ArrayList<String>();
	public int stops;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** Never in dry run: the app reports every start and stop. */
	public boolean isDryRunEnabled() {
		// Fixed false here; the library returns whatever setDryRun last set, false by default.
		return false;
	}

	public void reportActivityStart(Activity activity) {
		started.add(activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		stops++;
	}
}
