/*
 * Robolectric tests of Brivorio_main's startup. Each test launches the activity in draw mode with
 * camera permission and waits for DataFragment to report its files loaded. The tests then check
 * the first screen, the menu, recreation, and a load that ends while the activity is stopped.
 * DataFragment.state and Brivorio_main.dictionaryVersion are static and outlive any one activity,
 * so launch resets both before every test.
 */
package com.brivorio.brivorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivorio.auxiliaryActivities.IntentChooserActivity;
import com.brivorio.tutorial.TutorialActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraScreen;
import unnamed.DataFragment;
import unnamed.DataState;
import unnamed.DrawScreen;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private ActivityController<Brivorio_main> controller;

	@Before
	public void launch() throws InterruptedException {
		// DRAW makes the draw button selected and DrawScreen the first fragment, as the first test
		// checks.
		DataFragment.state = DataState.DRAW;
		Brivorio_main.dictionaryVersion = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// setup() runs create, start and resume, which starts the dictionary load off the main
		// thread.
		controller = Robolectric.buildActivity(Brivorio_main.class).setup();
		// The load posts back to the main looper, so the loop alternates idling it and sleeping 20
		// ms. It gives up after 250 rounds, about 5 s, and a load that never ends fails in the
		// tests' assertions.
		for (int i = 0; i < 250 && !DataFragment.isFilesLoaded(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Runs anything posted in the round in which the flag turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLaunchLoadsTheDictionaryAndShowsTheMainScreen() {
		Brivorio_main activity = controller.get();
		assertTrue(DataFragment.isFilesLoaded());
		assertTrue(activity.getDatabasePath("dico.db").exists());
		assertTrue(Brivorio_main.getDataFragment().database.isOpen());
		for (int id : new int[] { R.id.upper_bar, R.id.to_gallery, R.id.to_camera, R.id.to_draw, R.id.settings,
				R.id.info, R.id.live_detection, R.id.remove_ads }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(activity.findViewById(R.id.to_draw).isSelected());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof DrawScreen);
		assertTrue(BrivorioWithAds.getAdView().getParent() == activity.findViewById(R.id.adViewContainer));
		// A first launch starts the tutorial.
		Intent tutorial = shadowOf(activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
	}

	@Test
	public void menuSwitchesScreensAndOpensTheImageChooser() {
		Brivorio_main activity = controller.get();
		activity.findViewById(R.id.to_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CameraScreen);
		assertTrue(activity.findViewById(R.id.to_camera).isSelected());
		activity.findViewById(R.id.to_draw).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof DrawScreen);
		activity.findViewById(R.id.to_gallery).performClick();
		// The gallery button starts the chooser for a result at once, so no idle is needed before
		// reading it; 10 is the request code it uses.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IntentChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
		assertEquals(10, chooser.requestCode);
	}

	@Test
	public void recreateKeepsTheScreenWithoutLoadingAgain() {
		controller.get().findViewById(R.id.to_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DataFragment dataFragment = Brivorio_main.getDataFragment();
		// Takes the tutorial intent off the record of started activities, so the assertNull below
		// sees only what the recreated activity starts.
		shadowOf(controller.get()).getNextStartedActivity();
		controller.recreate();
		Brivorio_main activity = controller.get();
		// Shown at once: no loading screen and no load task in between.
		assertNotNull(activity.findViewById(R.id.upper_bar));
		// The same DataFragment instance survives recreation, which is why no second load is
		// needed.
		assertSame(dataFragment, Brivorio_main.getDataFragment());
		assertTrue(dataFragment.database.isOpen());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CameraScreen);
		assertTrue(activity.findViewById(R.id.to_camera).isSelected());
		// The tutorial is not started again.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loadEndingWhileTheTutorialCoversTheMainScreenShowsTheFirstScreenOnResume() {
		List<Runnable> held = new ArrayList<>();
		// AsyncTask work is collected in held instead of run, so the load cannot finish until the
		// test runs it by hand.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// pause().stop() puts the activity in the state it has while the tutorial covers it.
		ActivityController<Brivorio_main> paused = Robolectric.buildActivity(Brivorio_main.class).setup().pause().stop();
		// held.get(0) is taken to be the load task, the first one submitted. Running it here ends
		// the load while the activity is stopped, and idle delivers its result on the main thread.
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		paused.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(paused.get().getFragmentManager().findFragmentById(R.id.fragment_container) instanceof DrawScreen);
		paused.get().findViewById(R.id.to_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(paused.get().getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CameraScreen);
	}
}
