// Stand-in for Google Analytics' Tracker (outside service, not rebuilt), under its obfuscated
// name: it keeps the hits that it is sent.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class vz {
	private final Map<String, String> fields = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/** Sets a field for the hits that follow. */
	public void a(String key, String value) {
		fields.put(key, value);
	}

	/** Sends a hit, with the fields set so far. */
	public void a(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		hits.add(sent);
	}
}
