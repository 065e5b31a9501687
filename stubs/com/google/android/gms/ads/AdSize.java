// Stand-in for Google Mobile Ads' AdSize (outside service).
package com.google.android.gms.ads;

public class AdSize {
	/** The smart banner: full width, 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	public final int width, height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
