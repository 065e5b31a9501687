/*
 * Tests that IntentAnalyserActivity passes a selected or shared text on and finishes at once.
 * opened builds the activity with an intent, asserts that it is finishing and returns the intent
 * of the activity it started.
 */
package com.brivorio.brivorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivorio.activities.BrowserActivity;
import com.brivorio.activities.IntentAnalyserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentAnalyserActivityTest {
	private Intent opened(Intent intent) {
		IntentAnalyserActivity activity = Robolectric.buildActivity(IntentAnalyserActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void selectedTextOpensTheTranslationAndAUrlTheBrowser() {
		// A PROCESS_TEXT selection goes to TranslateActivityBrivorio, with the text moved into
		// EXTRA_TEXT.
		Intent next = opened(new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "十"));
		assertEquals(TranslateActivityBrivorio.class.getName(), next.getComponent().getClassName());
		assertEquals("十", next.getStringExtra(Intent.EXTRA_TEXT));

		String url = "https://example.com/page";
		// A plain-text SEND whose text is an http or https address goes to BrowserActivity. That
		// activity loads the address in the WebView it places as the content's first child.
		next = opened(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url));
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
	}
}
