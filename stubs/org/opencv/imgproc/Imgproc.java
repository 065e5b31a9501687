// Stand-in for OpenCV's org.opencv.imgproc.Imgproc (outside code): the colour conversion and
// the Gaussian blur that the app calls.
package org.opencv.imgproc;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Imgproc {
	public static final int COLOR_RGBA2GRAY = 11;

	/**
	 * Colour conversion; only RGBA to one grey channel (code 11) is done.
	 */
	public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
		// Any other code throws here, while the library converts between many colour spaces.
		if (code != COLOR_RGBA2GRAY || src.channels() != 4) {
			throw new IllegalArgumentException("Unsupported colour conversion " + code);
		}
		int count = src.rows() * src.cols();
		byte[] rgba = new byte[count * 4];
		src.get(0, 0, rgba);
		byte[] grey = new byte[count];
		for (int i = 0; i < count; i++) {
			int r = rgba[4 * i] & 0xff, g = rgba[4 * i + 1] & 0xff, b = rgba[4 * i + 2] & 0xff;
			grey[i] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
		}
		dst.create(src.rows(), src.cols(), CvType.CV_8UC1);
		dst.put(0, 0, grey);
	}

	/**
	 * Gaussian blur of a one-channel matrix with the given sigma; the kernel covers three sigmas on
	 * each side and the border pixels are repeated.
	 */
	public static void GaussianBlur(Mat src, Mat dst, double sigma, int borderType) {
		int rows = src.rows(), cols = src.cols();
		byte[] in = new byte[rows * cols];
		// Only one channel is read, and borderType is ignored: edge pixels are always repeated,
		// which the library does only for border type 1, its replicate mode.
		src.get(0, 0, in);
		int radius = (int) Math.ceil(3 * sigma);
		double[] kernel = new double[2 * radius + 1];
		double sum = 0;
		for (int i = -radius; i <= radius; i++) {
			kernel[i + radius] = Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += kernel[i + radius];
		}
		double[] tmp = new double[rows * cols];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				double v = 0;
				for (int k = -radius; k <= radius; k++) {
					int xx = Math.min(cols - 1, Math.max(0, x + k));
					v += kernel[k + radius] * (in[y * cols + xx] & 0xff);
				}
				tmp[y * cols + x] = v / sum;
			}
		}
		byte[] out = new byte[rows * cols];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				double v = 0;
				for (int k = -radius; k <= radius; k++) {
					int yy = Math.min(rows - 1, Math.max(0, y + k));
					v += kernel[k + radius] * tmp[yy * cols + x];
				}
				out[y * cols + x] = (byte) Math.round(v / sum);
			}
		}
		dst.create(rows, cols, CvType.CV_8UC1);
		dst.put(0, 0, out);
	}
}
