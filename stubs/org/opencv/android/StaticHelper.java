// Stand-in for OpenCV's org.opencv.android.StaticHelper (outside code): the pure-Java Mat needs
// no native library, so initialization always succeeds.
package org.opencv.android;

public class StaticHelper {
	public static boolean initOpenCV() {
		// Always true here; the library returns false when its native libraries fail to load.
		return true;
	}
}
