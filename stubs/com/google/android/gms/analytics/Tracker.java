// Stand-in for Google Analytics' Tracker (outside service, not rebuilt): it keeps the hits that it
// is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/** Sets a field for the hits that follow. */
	public void set(String key, String value) {
		fields.put(key, value);
	}

	/** Sends a hit, with the fields set so far. */
	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		// Kept in hits; the library dispatches each hit to Google Analytics instead.
		hits.add(sent);
	}
}
