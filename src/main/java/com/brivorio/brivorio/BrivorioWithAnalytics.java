/*
 * Activity layer whose screen getters each log a named screen view to the main analytics tracker
 * and return a new screen object. The camera screen also keeps the display on unless
 * keepScreenOnDisabled is set. The draw and gallery screens clear that flag.
 */
package com.brivorio.brivorio;

import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import unnamed.AnalyticsTrackers;
import unnamed.CameraScreen;
import unnamed.DrawScreen;
import unnamed.GalleryScreen;

public abstract class BrivorioWithAnalytics extends BrivorioWithAds {
	
	private static boolean trackingEnabled = true;
	protected static boolean keepScreenOnDisabled;

	private void sendScreenView(String screenName) {
		Tracker tracker = ((BrivorioApplication) getApplication()).getTracker(AnalyticsTrackers.MAIN_TRACKER);
		
		// Sets the screen name on the tracker, so this hit and later hits from it carry that name.
		tracker.set("&cd", screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	public final CameraScreen getCameraScreen() {
		if (trackingEnabled) sendScreenView("Camera screen");
		// The flag is cleared again by getDrawScreen and getGalleryScreen.
		if (!keepScreenOnDisabled) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return new CameraScreen();
	}
	public final DrawScreen getDrawScreen() {
		if (trackingEnabled) sendScreenView("Draw screen");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return new DrawScreen();
	}
	public final GalleryScreen getGalleryScreen() {
		if (trackingEnabled) sendScreenView("Gallery screen");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return new GalleryScreen();
	}
}
