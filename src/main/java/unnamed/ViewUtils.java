/*
 * setText also skips a view that is not a TextView. findView instead throws ViewNotFoundException
 * for a missing id, so callers choose between a silent lookup and a checked one.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * Reaches the views inside an inflated layout by id; setTag and setText pass over a missing view.
 */
public class ViewUtils {
	public static void setTag(View root, int id, Object tag) {
		View view = root.findViewById(id);
		if (view != null) {
			view.setTag(tag);
		}
	}

	public static void setText(View root, int id, CharSequence text) {
		View view = root.findViewById(id);
		// instanceof is false for null, so this one test covers both a missing view and a view of
		// the wrong type.
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	public static View findView(View root, int id) throws ViewNotFoundException {
		View view = root.findViewById(id);
		if (view == null) {
			throw new ViewNotFoundException(id);
		}
		return view;
	}
}
