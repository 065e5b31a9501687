/*
 * Tests of the tutorial, settings, info and message screens, and of analytics hits. Each test
 * starts from static state that Launch.reset clears both before and after it. The tutorial test
 * drives the ViewPager with touch swipes and recreates the activity partway through to check that
 * the page survives. The settings test clicks preferences by key in the preference list and checks
 * that night mode changes the theme of screens started afterwards.
 */
package com.brivorio.brivorio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivorio.auxiliaryActivities.BrivorioInfo;
import com.brivorio.auxiliaryActivities.PreferenceActivity;
import com.brivorio.message.MessageActivity;
import com.brivorio.tutorial.TutorialActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AnalyticsTrackers;
import unnamed.CameraScreen;

@RunWith(RobolectricTestRunner.class)
public class SecondaryScreensTest {
	@Before
	@After
	public void reset() {
		Launch.reset();
	}

	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// Drags from 90% to 10% of the width in eight 10 ms moves of a tenth of the width each,
		// then lifts at 10%. That moves the pager one page forward.
		float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.1f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
		Launch.idle();
	}

	@Test
	public void tutorialOpensOnFirstLaunchSwipesFivePagesAndNotAgain() throws Exception {
		ActivityController<Brivorio_main> main = Launch.main();
		// The first launch starts the tutorial.
		Intent tutorialIntent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup();
		// Goes through a pause, a state save and a restart before the pager is used.
		tutorial.pause().saveInstanceState(new Bundle()).stop().start().resume();
		ViewPager pager = (ViewPager) tutorial.get().findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		for (int page = 1; page < 5; page++) {
			swipeLeft(pager);
			assertEquals(page, pager.getCurrentItem());
			// On page 2 the activity is recreated, and the new pager opens on the same page.
			if (page == 2) {
				pager = (ViewPager) tutorial.recreate().get().findViewById(R.id.pager);
				assertEquals(page, pager.getCurrentItem());
			}
		}
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
		// position, so position 4 is the fifth page.
		android.support.v4.app.Fragment last = tutorial.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":4");
		ImageView shown = (ImageView) ((ViewGroup) last.getView()).getChildAt(0);
		assertEquals(R.drawable.tuto5, shadowOf(shown.getDrawable()).getCreatedFromResId());
		tutorial.get().findViewById(R.id.tutorial_done).performClick();
		assertTrue(tutorial.get().isFinishing());
		tutorial.pause().stop().destroy();
		main.pause().stop().destroy();

		// A second launch starts nothing, so the tutorial shows only on the first launch.
		ActivityController<Brivorio_main> again = Launch.main();
		assertNull(shadowOf(again.get()).getNextStartedActivity());
	}

	private static void clickPreference(Activity settings, String key) {
		// Finds the preference with the given key among the adapter's items and clicks its row,
		// then runs the looper so that the click takes effect.
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (key.equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		Launch.idle();
	}

	private static boolean isLightTheme(Activity activity) {
		TypedValue value = new TypedValue();
		// A nonzero isLightTheme value means the theme is light.
		activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
		return value.data != 0;
	}

	@Test
	public void settingsLandWhereReadAndNightModeThemesTheScreens() throws Exception {
		Brivorio_main main = Launch.main().get();
		// "default live" is on at first. The main screen picks up the change when the settings
		// result comes back, even when that result is RESULT_CANCELED.
		assertTrue(CameraScreen.defaultLive);
		main.findViewById(R.id.settings).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Settings uses request code 7 and the info screen uses 6.
		assertEquals(7, request.requestCode);
		ActivityController<PreferenceActivity> settings = Robolectric.buildActivity(PreferenceActivity.class, request.intent).setup();
		assertTrue(isLightTheme(settings.get()));
		clickPreference(settings.get(), "default live");
		clickPreference(settings.get(), "night_mode");
		assertFalse(isLightTheme(settings.get()));

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertFalse(CameraScreen.defaultLive);
		// A screen opened afterwards uses the dark theme too.
		assertFalse(isLightTheme(Robolectric.buildActivity(BrivorioInfo.class).setup().get()));
	}

	@Test
	public void infoScreenOpensFromTheMainScreen() throws Exception {
		Brivorio_main main = Launch.main().get();
		main.findViewById(R.id.info).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(6, request.requestCode);
		BrivorioInfo info = Robolectric.buildActivity(BrivorioInfo.class, request.intent).setup().get();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.info_version)).getText().toString());
	}

	@Test
	public void messagesShowTheirTexts() {
		// The index is the message type. Type 0 shows the text given in the intent, and types 1 to
		// 4 show fixed texts.
		String[] texts = { "Given text", "Your purchase was found: the ads are removed.",
				"No purchase was found: the ads are shown again.",
				"The store could not be reached: the ads are shown.",
				"Thank you for your purchase! The ads are removed." };
		for (int type = 0; type < 5; type++) {
			Intent intent = new Intent("com.brivorio.message.MessageActivity")
					.putExtra("com.brivorio.message.message_type", type)
					.putExtra("com.brivorio.message.Message", "Given text");
			ActivityController<MessageActivity> message = Robolectric.buildActivity(MessageActivity.class, intent).setup();
			assertEquals(texts[type], ((TextView) message.get().findViewById(R.id.message_text)).getText().toString());
			// isShowing holds while the message is up and turns false after the pause that follows
			// OK. Every type except 0 then starts the main screen again.
			assertTrue(MessageActivity.isShowing);
			message.get().findViewById(R.id.message_ok).performClick();
			message.pause();
			assertFalse(MessageActivity.isShowing);
			assertTrue(message.get().isFinishing());
			Intent next = shadowOf(message.get()).getNextStartedActivity();
			assertEquals(type != 0, next != null && next.getComponent().getClassName().equals(Brivorio_main.class.getName()));
		}
	}

	@Test
	public void screenViewsAndActivityStartsAndStopsReachTheTracker() throws Exception {
		Tracker tracker = ((BrivorioApplication) RuntimeEnvironment.getApplication()).getTracker(AnalyticsTrackers.MAIN_TRACKER);
		Launch.main();
		// The main screen's last hit carries "Draw screen" under &cd, the screen-name field.
		assertEquals("Draw screen", tracker.hits.get(tracker.hits.size() - 1).get("&cd"));
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
		// Stops are counted from here, so only the info screen's stop adds one.
		int stops = analytics.stops;
		ActivityController<BrivorioInfo> info = Robolectric.buildActivity(BrivorioInfo.class).setup();
		assertEquals(BrivorioInfo.class.getName(), analytics.started.get(analytics.started.size() - 1));
		info.pause().stop();
		assertEquals(stops + 1, analytics.stops);
	}
}
