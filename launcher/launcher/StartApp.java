/*
 * Runs Brivorio_main under Robolectric with native graphics on the JVM, with no device attached. A
 * BillingService object is registered for the store's billing component, the activity is set up,
 * and the main looper is pumped until DataFragment reports the dictionary loaded. The window's
 * decor view is then laid out at a fixed 480 by 800 pixels. The test prints the load and ads
 * state, walks the visible view tree through print, lists the activities the screen started, and
 * draws the decor into a PNG. Every step only reads the app's state after loading, so the output
 * reflects the state once loading has settled.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivorio.brivorio.Brivorio_main;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BillingService;
import unnamed.DataFragment;

/**
 * The README's start: does the host's part only. It launches Brivorio_main as a first launch
 * (create, start, resume) with the store's billing service (the stand-in) to bind, lets loading
 * finish, prints what the screen shows and saves a screenshot of its window in
 * target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// As the store does on a phone: its billing service (the stand-in) is there to bind.
		Application app = RuntimeEnvironment.getApplication();
		// Registers this BillingService as the service Robolectric hands back when the app binds
		// this store component, so the app's billing check gets a connection to answer it.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new BillingService(app));
		// setup() runs create, start, post-create, resume and visible in that order, the same
		// sequence as a first launch.
		ActivityController<Brivorio_main> controller = Robolectric.buildActivity(Brivorio_main.class).setup();
		Brivorio_main activity = controller.get();
		// Each round runs the main looper's queued tasks, so results posted back are delivered,
		// then waits 50 ms. The loop runs at most 200 rounds, about 10 seconds, and stops early
		// once isFilesLoaded is true.
		for (int i = 0; i < 200 && !DataFragment.isFilesLoaded(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle delivers anything posted after the flag turned true, such as screen
		// updates that follow the load.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// With no display attached, the decor is measured and laid out by hand at exactly 480 by
		// 800. The bitmap below has the same size, so the drawing fills it completely.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// A null database prints open: false instead of throwing, because the && stops before
		// isOpen is called.
		System.out.println("Dictionary loaded: " + DataFragment.isFilesLoaded()
				+ ", open: " + (Brivorio_main.getDataFragment().database != null
						&& Brivorio_main.getDataFragment().database.isOpen()));
		// Reads the has_ads flag that the billing check left in billing_prefs. If the key was
		// never written, it prints false.
		System.out.println("Billing checked by the stand-in store, ads on: "
				+ app.getSharedPreferences("billing_prefs", 0).getBoolean("has_ads", false));
		System.out.println("Screen shows:");
		print(decor, "  ");
		Intent next;
		// getNextStartedActivity removes each intent as it returns it, so the loop ends once every
		// start the screen asked for has been printed.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("Started: " + next.getComponent());
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target folder must
		// already exist or FileOutputStream throws.
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Prints visible views depth first: a TextView with text shows its text, and other views show
	 * their content description in brackets, each marked when selected. An invisible or gone view
	 * is skipped together with its whole subtree. Children get two more spaces only under a view
	 * whose class name ends in Screen. For example, children of a view named MainScreen indent by
	 * two spaces, while children of a LinearLayout stay at the parent's level.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getClass().getSimpleName();
		// An empty TextView falls through to the content-description branch, so it prints only
		// when it has a description.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + name + ": " + ((TextView) view).getText()
					+ (view.isSelected() ? " (selected)" : ""));
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + name + ": [" + view.getContentDescription() + "]"
					+ (view.isSelected() ? " (selected)" : ""));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + (name.endsWith("Screen") ? "  " : ""));
			}
		}
	}
}
