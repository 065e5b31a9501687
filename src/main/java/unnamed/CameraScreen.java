/*
 * Runs the camera preview behind ImageFragment's reading view and feeds grey frames to read.
 * startDetection opens the camera, needs the surface holder from surfaceChanged, and starts a
 * preview with buffers. It is called from onResume, surfaceChanged and a granted permission, and
 * whichever call finds both camera and holder ready starts the preview. Two buffers circulate:
 * onPreviewFrame keeps the newest frame and gives the previous one back, so readFrame always reads
 * a frame the camera has finished filling. resultPending is set by refreshView and cleared in
 * onResume, and while it is set the camera stays closed.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;

import java.io.IOException;

/**
 * Shows the camera's picture with the cursor over it. With live detection on, every frame is read
 * at the cursor; with it off, the last frame is read when the user places the cursor. The camera
 * is held from onResume to onPause, and let go by refreshView while an image request is out.
 */
public class CameraScreen extends ImageFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static boolean defaultLive;
	/**
	 * Each new screen copies the static defaultLive, so changing it affects only screens created
	 * afterwards.
	 */
	private boolean live = defaultLive;
	Camera camera;
	private SurfaceHolder holder;
	private boolean previewing, permissionAsked;
	/** The last frame (NV21: the grey plane first), the camera's frame size and its turn for the screen. */
	private byte[] frame, grey;
	/**
	 * rotation is 0, 90, 180 or 270, as computed in startDetection, and readFrame handles only
	 * those four values.
	 */
	private int frameWidth, frameHeight, rotation;

	public boolean isLive() {
		return live;
	}

	/**
	 * Turns live detection on or off and shows it in the live-detection button's colour.
	 */
	public void setLive(boolean live) {
		this.live = live;
		showLive(live);
	}

	private void showLive(boolean live) {
		getActivity().findViewById(R.id.live_detection).setBackgroundColor(live
				? Brivorio_main.getColors().detectionOn : Brivorio_main.getColors().detectionOff);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		SurfaceView surface = new SurfaceView(getActivity());
		root.addView(surface, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		surface.getHolder().addCallback(this);
		readingView.cursorAtStart = true;
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the front means any image request has ended, so the camera may open
		// again.
		resultPending = false;
		showLive(live);
		startDetection();
	}

	@Override
	public void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The button is looked up in the activity rather than in this view, so its colour is reset
		// to off when the view goes away.
		showLive(false);
		super.onDestroyView();
	}

	/**
	 * Lets the camera go and clears the screen before an image is asked for, so that a camera
	 * application can take the camera.
	 */
	public void refreshView() {
		// The flag is set before stopping, so a surfaceChanged or permission result that arrives
		// meanwhile cannot reopen the camera.
		resultPending = true;
		stopCamera();
		clear();
	}

	/**
	 * Opens the camera and, once the surface is there, starts the preview that hands the frames
	 * to onPreviewFrame. Does nothing while an image request is out or the preview runs.
	 */
	public void startDetection() {
		if (resultPending) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23
				&& getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Asked once a screen; onRequestPermissionsResult starts again when it is given
			if (!permissionAsked) {
				permissionAsked = true;
				requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
			}
			return;
		}
		// A camera kept from an earlier call is reused, and only a missing one is opened.
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				// No camera, or another application holds it
				e.printStackTrace();
			}
		}
		// Without a holder it stops here, and surfaceChanged calls again once the holder arrives.
		// previewing keeps a second start from configuring the preview twice.
		if (camera == null || holder == null || previewing) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		frameWidth = parameters.getPreviewSize().width;
		frameHeight = parameters.getPreviewSize().height;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		// Turns the sensor's mounting angle back by the display's turn. For example, a sensor at
		// 90 with the display turned once (getRotation 1) gives (90 - 90 + 360) % 360 = 0, and
		// upright it gives 90. Adding 360 keeps the value positive before the remainder.
		rotation = (info.orientation - 90 * getActivity().getWindowManager().getDefaultDisplay().getRotation() + 360) % 360;
		camera.setDisplayOrientation(rotation);
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The buffer size comes from the preview format's bits per pixel. For example, 640 by 480
		// in NV21 at 12 bits gives 640*480*12/8 = 460800 bytes.
		int size = frameWidth * frameHeight * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
		// Drops any frame from an earlier preview, so no old buffer is handed to this camera and
		// onCursorPlaced waits for a new frame.
		frame = null;
		// Two buffers let one be held in frame while the camera fills the other.
		camera.addCallbackBuffer(new byte[size]);
		camera.addCallbackBuffer(new byte[size]);
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
		previewing = true;
		boolean turned = rotation % 180 != 0;
		// grey holds only the Y plane, one byte per pixel, which is the first width*height bytes
		// of an NV21 frame.
		grey = new byte[frameWidth * frameHeight];
		// Width and height swap when the picture is turned a quarter; for example, a 640 by 480
		// frame at 90 is shown as 480 by 640.
		readingView.setPicture(null, turned ? frameHeight : frameWidth, turned ? frameWidth : frameHeight, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as refused, and the
		// camera stays closed.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startDetection();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame arrives after the camera is
			// released.
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Reset even when no camera was open, so the next startDetection does not treat a preview
		// as still running.
		previewing = false;
	}

	/**
	 * Keeps the frame and gives the one kept before back to the camera; reads it when live.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Returning the previously kept buffer leaves one buffer with the camera and one in frame
		// from the second frame on.
		if (frame != null) {
			camera.addCallbackBuffer(frame);
		}
		frame = data;
		// Reading is skipped while the cursor is being dragged or has not been placed, and
		// onCursorPlaced reads the kept frame when the cursor lands.
		if (live && readingView.cursorPlaced && !readingView.dragging) {
			readFrame();
		}
	}

	@Override
	void onCursorPlaced() {
		if (frame != null) {
			readFrame();
		}
	}

	/**
	 * Turns the frame's grey plane the way the screen shows it, then reads it.
	 */
	private void readFrame() {
		int w = frameWidth, h = frameHeight;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Maps each source pixel to its place in the turned picture. At 90 the picture is
				// h wide, so pixel (x, y) goes to row x, column h-1-y; with w=4 and h=3, pixel
				// (0,0) lands at index 0*3+2 = 2, the right end of the top row. At 180 both axes
				// are mirrored, at 270 the pixel goes to row w-1-x, column y, and at 0 it is
				// copied straight.
				int i = rotation == 90 ? x * h + h - 1 - y : rotation == 180 ? (h - 1 - y) * w + w - 1 - x
						: rotation == 270 ? (w - 1 - x) * h + y : y * w + x;
				// Only the first w*h bytes, the grey plane, are copied, and the colour bytes after
				// them are ignored.
				grey[i] = frame[y * w + x];
			}
		}
		boolean turned = rotation % 180 != 0;
		read(grey, turned ? h : w, turned ? w : h);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The holder is taken in surfaceChanged rather than surfaceCreated, so the preview starts
		// only once the surface has a size.
		this.holder = holder;
		startDetection();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		// The camera is stopped but not released, so the next surfaceChanged finds it open and
		// restarts the preview on the new surface.
		if (camera != null) {
			camera.stopPreview();
		}
		previewing = false;
	}
}
