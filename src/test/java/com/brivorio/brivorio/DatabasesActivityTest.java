/*
 * Tests of the database screen against a local DatabaseServer that serves French.zip holding
 * dico_french.db. German is not served, so its download fails. setUp points the app at the server
 * through Brivorio_main.port and creates the databases directory. tearDown cancels any download
 * still running and stops the server. Each language item's controls are found by tag, and the
 * helpers run the main looper after each click so that the screen's posted work has happened
 * before the asserts.
 */
package com.brivorio.brivorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DatabaseDownloader;
import unnamed.DatabaseServer;

@RunWith(RobolectricTestRunner.class)
public class DatabasesActivityTest {
	private Context context;
	private SharedPreferences prefs;
	private DatabaseServer server;
	private DatabasesActivity activity;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		server = new DatabaseServer(0, new File(context.getCacheDir(), "server"));
		server.addArchive("French.zip", "dico_french.db");
		Brivorio_main.port = server.getPort();
		// getDatabasePath of any name lies in the databases directory, whose parent chain is
		// created here so that files can be written there.
		context.getDatabasePath("x").getParentFile().mkdirs();
	}

	@After
	public void tearDown() {
		// Any DownloadException from cancelling is ignored, so the server is still stopped.
		try {
			DatabaseDownloader.cancelDownload(context);
		} catch (DatabaseDownloader.DownloadException e) {
		}
		server.stop();
	}

	private View view(String tag) {
		// Tags pair a control with the language: lower case for download, delete, cancel and
		// progress, and the capitalised name for checkboxes.
		return activity.findViewById(R.id.databases_frame).findViewWithTag(tag);
	}

	private void click(String tag) {
		view(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private void assertUncheckingIsRefused(CheckBox box) {
		// The dialog record is reset first, so an older "A language is needed" dialog cannot make
		// the check pass.
		ShadowAlertDialog.reset();
		box.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(box.isChecked());
		assertEquals("A language is needed", dialogTitle());
	}

	/**
	 * Polls up to 500 times, 20 ms apart, running the main looper between tries, and then asserts
	 * the condition. A timeout fails the test after about ten seconds.
	 */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void downloadsUnpacksAndDeletesADatabase() throws Exception {
		File tatoeba = context.getDatabasePath("tatoeba.db");
		// An existing tatoeba.db is removed as soon as the screen opens.
		tatoeba.createNewFile();
		activity = Robolectric.buildActivity(DatabasesActivity.class).setup().get();
		assertFalse("incomplete files are removed", tatoeba.exists());

		// Download asks for confirmation first, and the wait ends when the delete control shows.
		click("download french");
		clickDialog();
		waitFor(() -> view("delete french").getVisibility() == View.VISIBLE);
		File db = context.getDatabasePath("dico_french.db");
		assertTrue(db.exists());
		assertTrue(prefs.getBoolean("French database downloaded", false));
		assertEquals(View.GONE, view("download french").getVisibility());
		assertEquals(View.VISIBLE, view("checkbox French").getVisibility());

		// Deleting also asks for confirmation. It removes the file, clears the flag and brings
		// Download back.
		click("delete french");
		clickDialog();
		assertFalse(db.exists());
		assertFalse(prefs.getBoolean("French database downloaded", true));
		assertEquals(View.VISIBLE, view("download french").getVisibility());
	}

	@Test
	public void aFailedDownloadShowsTheErrorAndTheDownloadAgain() throws Exception {
		activity = Robolectric.buildActivity(DatabasesActivity.class).setup().get();
		// German is not on the server, so the download ends in the "Download failed" dialog, with
		// Download back and Cancel hidden.
		click("download german");
		clickDialog();
		waitFor(() -> view("download german").getVisibility() == View.VISIBLE);
		assertEquals("Download failed", dialogTitle());
		assertEquals(View.INVISIBLE, view("cancel german").getVisibility());
		assertFalse(prefs.getBoolean("German database downloaded", false));
	}

	@Test
	public void cancelStopsTheDownloadAndOffersItAgain() throws Exception {
		// Between hold and release the download is expected to stay in progress. The test sees
		// partial progress and a cache file, recreates the screen and cancels.
		server.hold();
		ActivityController<DatabasesActivity> controller = Robolectric.buildActivity(DatabasesActivity.class).setup();
		activity = controller.get();
		click("download french");
		clickDialog();
		waitFor(() -> ((ProgressBar) view("progress french")).getProgress() > 0);
		// The same cache path that TranslationDatabaseInfo builds for French.
		File cache = new File(DatabasesActivity.getCacheFilePath(context, "downloadCacheFrench"));
		assertTrue(cache.exists());

		// Turned screen: the new item shows the running download with Cancel alone in its place.
		activity = controller.recreate().get();
		assertEquals(View.VISIBLE, view("cancel french").getVisibility());
		assertEquals(View.INVISIBLE, view("delete french").getVisibility());
		assertEquals(View.INVISIBLE, view("download french").getVisibility());
		assertEquals(View.INVISIBLE, view("checkbox French").getVisibility());
		assertTrue(((ProgressBar) view("progress french")).getProgress() > 0);

		// Cancel restores Download at once. The cache file goes only after the server is released,
		// and nothing is marked as downloaded.
		click("cancel french");
		assertEquals(View.VISIBLE, view("download french").getVisibility());
		assertEquals(View.INVISIBLE, view("progress french").getVisibility());
		server.release();
		waitFor(() -> !cache.exists());
		assertFalse(prefs.getBoolean("French database downloaded", false));
		assertFalse(context.getDatabasePath("dico_french.db").exists());
		// The last dialog is still the "Download" confirmation, so no failure dialog appeared.
		assertEquals("Download", dialogTitle());
	}

	@Test
	public void theLastCheckedLanguageStaysChecked() throws Exception {
		context.getDatabasePath("dico_french.db").createNewFile();
		// French is made to look downloaded through an empty file and its flag, and English is the
		// one selected language.
		prefs.edit().putBoolean("French database downloaded", true).putBoolean("english selected", true).commit();
		ActivityController<DatabasesActivity> controller = Robolectric.buildActivity(DatabasesActivity.class).setup();
		activity = controller.get();
		CheckBox english = (CheckBox) view("checkbox English");
		CheckBox french = (CheckBox) view("checkbox French");
		assertEquals(View.VISIBLE, french.getVisibility());

		// English is the only language selected, so unchecking it is refused.
		assertUncheckingIsRefused(english);

		// Once French is checked too, English can be unchecked.
		french.performClick();
		english.performClick();
		assertFalse(english.isChecked());
		assertTrue(french.isChecked());

		// French, the only language selected, is deleted; opened again, it is not selected.
		click("delete french");
		clickDialog();
		// The first screen is destroyed before a new one is built, so the selection is read again
		// from the stored state.
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(DatabasesActivity.class).setup().get();
		assertFalse(((CheckBox) view("checkbox French")).isChecked());
		assertFalse(prefs.getBoolean("french selected", true));
		english = (CheckBox) view("checkbox English");
		// Checked again, English is the only language, so unchecking it is refused.
		english.performClick();
		assertUncheckingIsRefused(english);
	}
}
