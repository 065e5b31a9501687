/*
 * The keys under which BrivorioApplication keeps its trackers; there is a single value,
 * MAIN_TRACKER.
 */
package unnamed;

public enum AnalyticsTrackers {
	MAIN_TRACKER
}
