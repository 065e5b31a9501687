/*
 * Tests the image chooser activity and the settings screen under Robolectric. A helper builds a
 * fresh chooser, optionally ticks its remember box, presses the gallery or camera button and
 * answers the started activity with a given result. The tests then read the chooser's own result
 * code and the "default image opener" value in the "preferences" shared preferences. That value is
 * shared by all calls within one test, so each check depends on the calls before it. The settings
 * test changes the value through the list preference's dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.brivorio.auxiliaryActivities.IntentChooserActivity;
import com.brivorio.auxiliaryActivities.PreferenceActivity;
import com.brivorio.brivorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntentChooserTest {
	/** Clicks a button of a new chooser and answers the application it starts. */
	private ShadowActivity choose(int button, boolean remember, int resultCode, Intent data) {
		// A new chooser for each call, so earlier answers reach this one only through the shared
		// preferences.
		IntentChooserActivity chooser = Robolectric.buildActivity(IntentChooserActivity.class).setup().get();
		if (remember) {
			chooser.findViewById(R.id.chooser_remember).performClick();
		}
		chooser.findViewById(button).performClick();
		IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
		// Gallery picks are started with request code 1 and ACTION_PICK, camera shots with 8 and
		// ACTION_IMAGE_CAPTURE; any button other than the gallery counts as the camera in these
		// checks.
		assertEquals(button == R.id.chooser_gallery ? 1 : 8, started.requestCode);
		assertEquals(button == R.id.chooser_gallery ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE,
				started.intent.getAction());
		// Delivers the answer to the chooser's onActivityResult; the chooser must then finish and
		// leave its own result code, which the caller reads from the returned shadow.
		shadowOf(chooser).receiveResult(started.intent, resultCode, data);
		assertTrue(chooser.isFinishing());
		return shadowOf(chooser);
	}

	private int opener() {
		// Gives 2 when nothing has been stored, so an assert of 2 cannot tell an unset value from
		// a stored 2.
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)
				.getInt("default image opener", 2);
	}

	@Test
	public void resultCodes() {
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// Without remember, a successful gallery pick passes the picked Uri back with RESULT_OK
		// and stores nothing.
		ShadowActivity gallery = choose(R.id.chooser_gallery, false, Activity.RESULT_OK, picked);
		assertEquals(Activity.RESULT_OK, gallery.getResultCode());
		assertEquals(picked.getData(), gallery.getResultIntent().getData());
		assertEquals(2, opener());

		// A remembered camera shot answers 2 rather than RESULT_OK (-1) and stores 0; a remembered
		// but cancelled gallery pick then answers 3 and leaves the stored 0 unchanged.
		assertEquals(2, choose(R.id.chooser_camera, true, Activity.RESULT_OK, null).getResultCode());
		assertEquals(0, opener());
		assertEquals(3, choose(R.id.chooser_gallery, true, Activity.RESULT_CANCELED, null).getResultCode());
		assertEquals(0, opener());

		IntentChooserActivity chooser = Robolectric.buildActivity(IntentChooserActivity.class).setup().get();
		// Leaving by back with no pick also answers 3.
		chooser.onBackPressed();
		assertEquals(3, shadowOf(chooser).getResultCode());
	}

	@Test
	public void settingsScreenShowsTheOpenerAndAsksAgain() {
		// A remembered gallery pick comes first; the summary "Gallery" is expected to reflect it.
		choose(R.id.chooser_gallery, true, Activity.RESULT_OK, new Intent());
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		ListPreference opener = (ListPreference) ((PreferenceFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content)).findPreference("default image opener");
		assertEquals("Gallery", opener.getSummary());
		((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, opener.getOrder(), 0);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, opener());
	}
}
