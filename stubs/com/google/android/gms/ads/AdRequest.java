// Stand-in for Google Mobile Ads' AdRequest and its Builder (outside service).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequest {
	/** The emulator's test-device id. */
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	/**
	 * The library keeps its test devices private; this public list lets tests read which ids the
	 * app added.
	 */
	public final List<String> testDevices;

	AdRequest(List<String> testDevices) {
		this.testDevices = Collections.unmodifiableList(testDevices);
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
