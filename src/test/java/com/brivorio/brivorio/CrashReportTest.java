/*
 * Tests that an uncaught exception on another thread is kept as a report, then offered in a dialog
 * the next time the main screen resumes, where it can be sent or dropped. tearDown puts back the
 * default handler saved in setUp, because that handler is global to the JVM and would otherwise
 * outlive the test.
 */
package com.brivorio.brivorio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() {
		Launch.reset();
		handler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * The exception is thrown on a new thread that is then joined, so the default handler has run
	 * before the method returns.
	 */
	private static void crash(String message) throws InterruptedException {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException(message);
			}
		});
		thread.start();
		thread.join();
	}

	/** Leaves the main screen and comes back: the dialog that shows then, or null. */
	private static AlertDialog resume(ActivityController<Brivorio_main> main) {
		// Earlier dialogs are cleared first, so a null result means this resume showed none.
		ShadowAlertDialog.reset();
		main.pause().resume();
		Launch.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void keptReportIsOfferedAtTheNextResumeToSendOrDrop() throws Exception {
		ActivityController<Brivorio_main> main = Launch.main();
		// Drops the starts made at launch, such as the tutorial, so later checks see only the mail
		// intent.
		shadowOf(main.get()).clearNextStartedActivities();
		assertNull(resume(main));
		crash("first crash");
		AlertDialog dialog = resume(main);
		// The negative button drops the report: the next resume shows nothing and no mail starts.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Launch.idle();
		assertNull(resume(main));
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		crash("second crash");
		// The positive button sends a SENDTO mail whose text holds the exception's class and
		// message, after which the report is gone.
		resume(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		Intent mail = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: second crash"));
		assertNull(resume(main));
	}

	@Test
	public void withReportsOffNothingIsKept() throws Exception {
		// With "default reports" off in the "preferences" file, a crash leaves nothing to offer.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
				.putBoolean("default reports", false).commit();
		ActivityController<Brivorio_main> main = Launch.main();
		crash("unreported crash");
		assertNull(resume(main));
	}
}
