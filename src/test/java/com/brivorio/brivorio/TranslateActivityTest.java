/*
 * Opens TranslateActivityBrivorio on a shared text and reads back the lines it lists, checking a
 * found entry and the not-found message for unknown or absent text.
 */
package com.brivorio.brivorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {
	private List<String> shownFor(String text) {
		Intent intent = new Intent();
		// With null no extra is added at all, which tests an intent that carries no text.
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		Activity activity = Robolectric.buildActivity(TranslateActivityBrivorio.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.translation_list);
		List<String> texts = new ArrayList<String>();
		// Every child of translation_list is taken to be a TextView; any other view type fails the
		// cast.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	@Test
	public void showsTheEntriesForTheTextOrTheNotFoundMessage() {
		// The dictionary is put in place by the screen itself: the main screen has not run.
		assertEquals(Arrays.asList("十  じゅう  juu", "ten"), shownFor("十").subList(0, 2));
		// The same single line stands for both an unmatched string and a missing one.
		List<String> notFound = Arrays.asList("No translation found in dictionary");
		assertEquals(notFound, shownFor("xyz"));
		assertEquals(notFound, shownFor(null));
	}
}
