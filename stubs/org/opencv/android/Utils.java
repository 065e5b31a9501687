// Stand-in for OpenCV's org.opencv.android.Utils (outside code): converts a Bitmap to a pure-Java
// Mat of RGBA pixels.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {
	/**
	 * Makes mat a height x width matrix of four 8-bit channels (R, G, B, A) holding the bitmap.
	 */
	public static void bitmapToMat(Bitmap bitmap, Mat mat) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// getPixels gives unpremultiplied colours, while the library copies the stored
		// premultiplied bytes, so the two match only on opaque pixels.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgba = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			rgba[4 * i] = (byte) Color.red(pixels[i]);
			rgba[4 * i + 1] = (byte) Color.green(pixels[i]);
			rgba[4 * i + 2] = (byte) Color.blue(pixels[i]);
			rgba[4 * i + 3] = (byte) Color.alpha(pixels[i]);
		}
		mat.create(height, width, 24);
		mat.put(0, 0, rgba);
	}
}
