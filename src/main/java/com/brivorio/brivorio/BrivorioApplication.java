/*
 * Hands out one Tracker per AnalyticsTrackers key, created on the first request and reused on
 * every later one.
 */
package com.brivorio.brivorio;

import com.brivorio.activities.BaseApplication;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

import unnamed.AnalyticsTrackers;

/**
 * The manifest's application: holds one analytics tracker per AnalyticsTrackers value.
 */
public class BrivorioApplication extends BaseApplication {
	private final Map<AnalyticsTrackers, Tracker> trackers = new EnumMap<AnalyticsTrackers, Tracker>(AnalyticsTrackers.class);

	/**
	 * synchronized, so two threads asking for the same key at once get the same Tracker, since
	 * EnumMap does no locking of its own.
	 */
	public synchronized Tracker getTracker(AnalyticsTrackers tracker) {
		Tracker t = trackers.get(tracker);
		if (t == null) {
			t = new Tracker();
			trackers.put(tracker, t);
		}
		return t;
	}
}
