/*
 * Checks custom views on their own inside a bare Activity, with native graphics so that drawing
 * yields real pixels. SwitchLayout builds buttons from an attribute string and keeps one selected,
 * and SingleCharacterView sizes itself and takes its paint colour from its state. BannerView
 * scales its image to cover its frame, and NetworkImageViewWithCallBack loads a PNG from a local
 * HTTP server through Volley and runs its callbacks.
 */
package com.brivorio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.brivorio.brivorio.R;
import com.brivorio.wall.NetworkImageViewWithCallBack;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void switchLayoutSelectsTheClickedButtonAlone() {
		// The trailing semicolon gives no empty fourth button: "A;B;C;" yields exactly A, B and C.
		SwitchLayout layout = new SwitchLayout(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.texts, "A;B;C;").addAttribute(R.attr.textSize, "20px").build());
		assertEquals(3, layout.getChildCount());
		assertEquals("B", ((Button) layout.getChildAt(1)).getText().toString());
		assertTrue(layout.getChildAt(0).isSelected());
		layout.getChildAt(2).performClick();
		assertFalse(layout.getChildAt(0).isSelected());
		assertTrue(layout.getChildAt(2).isSelected());
		// getWhich is static, takes the layout and returns the index of the selected button.
		assertEquals(2, SwitchLayout.getWhich(layout));
		layout.setWhich(1);
		assertTrue(layout.getChildAt(1).isSelected());
		assertFalse(layout.getChildAt(2).isSelected());

		// With no texts attribute the layout still makes one button, "Non", and selects it.
		SwitchLayout placeholder = new SwitchLayout(activity, Robolectric.buildAttributeSet().build());
		assertEquals("Non", ((Button) placeholder.getChildAt(0)).getText().toString());
		assertTrue(placeholder.getChildAt(0).isSelected());
	}

	@Test
	public void singleCharacterViewSizesToItsSquareAndDrawsInItsStateColour() {
		SingleCharacterView view = new SingleCharacterView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.overlay_state_color, "@color/switch_text_color_selector").build());
		// setSize writes into the layout params, so they must exist before it is called.
		view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		view.setSize(40);
		view.setText("山");
		int side = view.getLayoutParams().width;
		assertTrue(side > 20);
		assertEquals(side, view.getLayoutParams().height);
		view.layout(0, 0, side, side);

		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		assertEquals(0xFF263238, view.paint.getColor());
		view.setSelected(true);
		// Erasing to black first means any white pixel counted afterwards was drawn by the view in
		// its selected colour.
		bitmap.eraseColor(Color.BLACK);
		view.draw(new Canvas(bitmap));
		assertEquals(Color.WHITE, view.paint.getColor());
		assertTrue(countPixels(bitmap, Color.WHITE) > 0);
	}

	@Test
	public void bannerViewScalesItsImageToCoverItsFrame() {
		BannerView view = new BannerView(activity);
		view.setImageDrawable(new BitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
		// Cover scaling takes the larger ratio, max(300 / 100, 300 / 50) = 6, on both axes. The
		// 100 x 50 image becomes 600 x 300, and its width overflows the 300 square.
		view.layout(0, 0, 300, 300);
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		assertEquals(6f, values[Matrix.MSCALE_X], 0.001f);
		assertEquals(6f, values[Matrix.MSCALE_Y], 0.001f);
	}

	@Test
	public void networkImageViewRunsItsCallbacks() throws Exception {
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system choose a free port, read back later through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/image.png", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// NoCache here and an image cache that always misses send every request over the network
		// to the local server.
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		queue.start();
		try {
			final AtomicInteger defaults = new AtomicInteger(), done = new AtomicInteger();
			NetworkImageViewWithCallBack view = new NetworkImageViewWithCallBack(activity);
			view.setCallback(defaults::incrementAndGet);
			view.setDoneCallback(done::incrementAndGet);
			FrameLayout frame = new FrameLayout(activity);
			frame.addView(view, new FrameLayout.LayoutParams(8, 8));
			activity.setContentView(frame);
			ImageLoader loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return null;
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
				}
			});
			// A null URL makes the view run its default callback and leave the bitmap null.
			view.setImageUrl(null, loader);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(defaults.get() >= 1);
			assertNull(view.getBitmap());

			view.setImageUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/image.png", loader);
			// Each of up to 250 rounds gives 100 ms of looper time and a 20 ms sleep for the
			// network thread to answer. The loop ends as soon as a bitmap is set.
			for (int i = 0; i < 250 && view.getBitmap() == null; i++) {
				// The loader hands responses on in batches, 100 ms apart.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			assertNotNull(view.getBitmap());
			// The pixel at the centre of the 8 x 8 image must be the red that was served.
			assertEquals(Color.RED, view.getBitmap().getPixel(4, 4));
			assertTrue(done.get() >= 1);
		} finally {
			// Stopping the queue and server in finally frees their threads and port even when an
			// assertion fails.
			queue.stop();
			server.stop(0);
		}
	}

	/**
	 * Counts the pixels exactly equal to color by reading every row and column.
	 */
	private static int countPixels(Bitmap bitmap, int color) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}
}
