package com.brivorio.brivorio;

import com.brivorio.activities.BaseApplication;

import java.util.EnumMap;
import java.util.Map;

import unnamed.AnalyticsTrackers;
import unnamed.vz;

/**
 * The manifest's application: holds one analytics tracker per AnalyticsTrackers value.
 */
public class BrivorioApplication extends BaseApplication {
	private final Map<AnalyticsTrackers, vz> trackers = new EnumMap<AnalyticsTrackers, vz>(AnalyticsTrackers.class);

	public synchronized vz getTracker(AnalyticsTrackers tracker) {
		vz t = trackers.get(tracker);
		if (t == null) {
			t = new vz();
			trackers.put(tracker, t);
		}
		return t;
	}
}
