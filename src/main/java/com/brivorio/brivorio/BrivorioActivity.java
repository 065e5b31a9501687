/*
 * Base activity that, on creation, fetches the main analytics tracker from the application, and
 * reports each start and stop to GoogleAnalytics unless dry run is enabled.
 */
package com.brivorio.brivorio;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;

import unnamed.AnalyticsTrackers;

public class BrivorioActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BrivorioApplication) getApplication()).getTracker(AnalyticsTrackers.MAIN_TRACKER);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics manager = GoogleAnalytics.getInstance(this);
		// Skipped in dry-run mode, when no data is sent.
		if(!manager.isDryRunEnabled()) {
			manager.reportActivityStart(this);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics manager = GoogleAnalytics.getInstance(this);
		if(!manager.isDryRunEnabled()) {
			manager.reportActivityStop(this);
		}
	}
}
