/*
 * Shared by the test classes. reset clears static state that the app keeps across activities. main
 * polls up to 500 times, 20 ms apart, running the main looper until DataFragment reports its files
 * loaded.
 */
package com.brivorio.brivorio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;
import com.brivorio.message.MessageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.DataFragment;

/** Starts the main activity as a first launch and lets the dictionary load. */
final class Launch {
	static void reset() {
		MessageActivity.isShowing = false;
		Brivorio_main.reloadDatabase = false;
		// Removes a billing service left behind by an earlier test.
		BrivorioInAppPurchase.setBillingService(null);
	}

	static ActivityController<Brivorio_main> main() throws InterruptedException {
		ActivityController<Brivorio_main> controller = Robolectric.buildActivity(Brivorio_main.class).setup();
		// The loop gives up after about ten seconds without failing, which leaves the test's own
		// asserts to catch a load that never finished.
		for (int i = 0; i < 500 && !DataFragment.isFilesLoaded(); i++) {
			idle();
			Thread.sleep(20);
		}
		// One more run handles work posted as loading finished.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
