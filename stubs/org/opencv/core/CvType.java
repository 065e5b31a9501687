// Stand-in for OpenCV's org.opencv.core.CvType (outside code): the matrix type that the app names.
package org.opencv.core;

public final class CvType {
	/** One 8-bit channel. */
	public static final int CV_8UC1 = 0;

	private CvType() {
	}
}
