// Stand-in for Google Mobile Ads' AdRequest (outside service), under its obfuscated name.
package unnamed;

import java.util.Collections;
import java.util.List;

public class ut {
	/** The emulator's test-device id. */
	public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";

	public final List<String> testDevices;

	ut(List<String> testDevices) {
		this.testDevices = Collections.unmodifiableList(testDevices);
	}
}
