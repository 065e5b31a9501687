// Stand-in for Google Mobile Ads' AdRequest.Builder (outside service), under its obfuscated name.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class uu {
	private final List<String> testDevices = new ArrayList<String>();

	/** Adds a test device. */
	public uu a(String deviceId) {
		testDevices.add(deviceId);
		return this;
	}

	/** Builds the request. */
	public ut a() {
		return new ut(testDevices);
	}
}
