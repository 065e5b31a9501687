// Stand-in for OpenCV's org.opencv.core.Mat (outside code): a pure-Java matrix of 8-bit channels
// holding only the members that the app calls. No native library.
package org.opencv.core;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Mat {
	private static final Map<Long, WeakReference<Mat>> live = new HashMap<Long, WeakReference<Mat>>();
	private static long nextObj = 1;

	public final long nativeObj;
	private int rows, cols, type;
	private byte[] data = new byte[0];

	public Mat() {
		synchronized (live) {
			// A counter here, not a pointer to native memory as in the library.
			nativeObj = nextObj++;
			live.put(nativeObj, new WeakReference<Mat>(this));
		}
	}

	public Mat(int rows, int cols, int type) {
		this();
		create(rows, cols, type);
	}

	/**
	 * Type is OpenCV's 8-bit code: channels - 1 shifted left by 3 (0 is one channel, 24 is four).
	 */
	public void create(int rows, int cols, int type) {
		this.rows = rows;
		this.cols = cols;
		this.type = type;
		data = new byte[rows * cols * channels()];
	}

	public int rows() {
		return rows;
	}

	public int cols() {
		return cols;
	}

	public int type() {
		return type;
	}

	public int channels() {
		return (type >> 3) + 1;
	}

	/**
	 * Copies the pixels from (row, col) on into buffer, row after row; returns the bytes copied.
	 */
	public int get(int row, int col, byte[] buffer) {
		int start = (row * cols + col) * channels();
		int count = Math.min(buffer.length, data.length - start);
		System.arraycopy(data, start, buffer, 0, count);
		return count;
	}

	/**
	 * Copies buffer into the pixels from (row, col) on; returns the bytes copied.
	 */
	public int put(int row, int col, byte[] buffer) {
		int start = (row * cols + col) * channels();
		// Unlike the library, a buffer whose length is not a multiple of channels() is not
		// rejected with UnsupportedOperationException.
		int count = Math.min(buffer.length, data.length - start);
		System.arraycopy(buffer, 0, data, start, count);
		return count;
	}

	/**
	 * Frees the pixels of the matrix with that handle.
	 */
	public static void n_release(long nativeObj) {
		synchronized (live) {
			WeakReference<Mat> ref = live.remove(nativeObj);
			Mat mat = ref == null ? null : ref.get();
			if (mat != null) {
				mat.create(0, 0, mat.type);
			}
		}
	}
}
