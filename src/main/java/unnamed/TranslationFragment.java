/*
 * On creation, asks the hosting TranslateActivity to look up the "query" argument. It then
 * inflates translation_fragment and adds one TextView per shown text to translation_list. It works
 * only inside a TranslateActivity and with arguments set, because the activity is cast and the
 * arguments are read directly.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivorio.activities.TranslateActivity;
import com.brivorio.brivorio.R;

/**
 * Shows the activity's lookup of the argument "query": each entry's written form, kana and romaji
 * over its meaning, or the not-found message.
 */
public class TranslationFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TranslationResult result = ((TranslateActivity) getActivity()).lookup(getArguments().getString("query"));
		View view = inflater.inflate(R.layout.translation_fragment, container, false);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.translation_list);
		// With no entries, only the not-found message is shown, and the loop below adds nothing.
		if (result.entries.isEmpty()) {
			addText(list, result.notFoundMessage, 18);
		}
		for (TranslationEntry entry : result.entries) {
			// A kana-only entry shows just altText. Otherwise the written form and the kana are
			// joined by two spaces.
			String word = entry.mainText == null ? entry.altText : entry.mainText + "  " + entry.altText;
			// The 28sp headline ends with the romaji, and the meaning follows as one 18sp text;
			// layoutLines is not used here.
			addText(list, word + "  " + entry.getDisplayText(), 28);
			addText(list, entry.meaning, 18);
		}
		return view;
	}

	/**
	 * Sizes are given in sp, so they follow the user's font scale.
	 */
	private void addText(LinearLayout list, String text, int sizeSp) {
		TextView view = new TextView(getActivity());
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setText(text);
		list.addView(view);
	}
}
