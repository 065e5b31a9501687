/*
 * Decodes the picture twice. The first pass reads only its bounds, to pick a power-of-two sample
 * size that brings the longer side to at most MAX_SIZE; the second reads the pixels. The bitmap
 * goes to the reading view and, turned grey through OpenCV, into the byte array that read cuts
 * zones from each time the cursor is placed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Shows the picture copied to Brivorio_main.getCacheFile() and reads the zone where the user
 * puts the cursor.
 */
public class GalleryScreen extends ImageFragment {
	/** Larger pictures are decoded at a half, a quarter... of their size. */
	private static final int MAX_SIZE = 2048;
	private byte[] grey;
	private int width, height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		readingView.setBackgroundColor(getResources().getColor(R.color.image_background));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(options);
		options.inSampleSize = 1;
		// Example: a 5000 by 3000 picture gives 5000/1 = 5000 and 5000/2 = 2500, both too large,
		// then 5000/4 = 1250. So inSampleSize is 4 and the picture decodes at 1250 by 750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(options);
		// When decoding fails, grey stays null and placing the cursor does nothing.
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			readingView.setPicture(bitmap, width, height, true);
			Mat rgba = new Mat();
			Mat mat = new Mat();
			Utils.bitmapToMat(bitmap, rgba);
			Imgproc.cvtColor(rgba, mat, Imgproc.COLOR_RGBA2GRAY, 1);
			// One byte a pixel, row after row, which is the layout read indexes into.
			grey = new byte[width * height];
			mat.get(0, 0, grey);
			// Releases the two native matrices directly after grey is filled.
			Mat.n_release(rgba.nativeObj);
			Mat.n_release(mat.nativeObj);
		}
		return root;
	}

	private static Bitmap decode(BitmapFactory.Options options) {
		try {
			InputStream in = new FileInputStream(Brivorio_main.getCacheFile());
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	void onCursorPlaced() {
		if (grey != null) {
			read(grey, width, height);
		}
	}
}
