/*
 * Runs on the main thread after a long press. It builds the copy_popup layout with one visible
 * button per text that is not null, and places the window under the entry or over it. It registers
 * the window with the CopyListener so an older pop-up closes first. A button click copies the text
 * kept in that button's tag as plain text and closes the pop-up through the listener.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brivorio.brivorio.R;
import com.brivorio.popups.TranslationView;

/**
 * Shows, under or over the long-pressed entry (top and bottom in the TranslationView's parent,
 * less the view's top), a pop-up that offers to copy the entry's written form or its reading to the clipboard.
 */
public class CopyPopupRunnable implements Runnable, View.OnClickListener {
	private final CopyListener listener;
	private final String mainText, altText;
	private final float top, bottom;

	public CopyPopupRunnable(CopyListener listener, String mainText, String altText, float top, float bottom) {
		this.listener = listener;
		this.mainText = mainText;
		this.altText = altText;
		this.top = top;
		this.bottom = bottom;
	}

	@Override
	public void run() {
		TranslationView view = listener.translationView;
		// The listener may have been released, or the view detached, by the time this runs, and
		// without a window token the pop-up cannot be attached.
		if (view == null || view.getWindowToken() == null) {
			return;
		}
		Context context = view.getContext();
		ViewGroup content = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.copy_popup, null);
		String[] texts = { mainText, altText };
		for (int i = 0; i < texts.length; i++) {
			// Relies on copy_popup's first two children being the buttons, in main-text then
			// alternate-text order.
			Button button = (Button) content.getChildAt(i);
			button.setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
			// The text is set even on a hidden button, so a null text only formats into a button
			// that is not shown.
			button.setText(context.getString(R.string.copy_text, texts[i]));
			button.setTag(texts[i]);
			button.setOnClickListener(this);
		}
		PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Under the entry, or over it when the parent has no room left below it.
		View parent = (View) view.getParent();
		// Measuring without bounds gives the pop-up's natural height, which the placement below
		// needs before showing.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// top and bottom are offsets from the view's top. For example, with view top 100, bottom
		// 300, top 260, a pop-up 80 high and a parent 450 high, 100+300+80 = 480 is more than 450,
		// so y = 260 - 80 = 180.
		float y = view.getTop() + bottom + content.getMeasuredHeight() <= parent.getHeight() ? bottom
				: top - content.getMeasuredHeight();
		int[] location = new int[2];
		parent.getLocationInWindow(location);
		// Registered before showing, so the old pop-up is closed first, and dismissing this one
		// later clears the selection.
		listener.show(popup);
		popup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0] + view.getLeft(),
				(int) (location[1] + view.getTop() + y));
	}

	@Override
	public void onClick(View button) {
		ClipboardManager clipboard = (ClipboardManager) button.getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// The same string serves as both the clip's label and its copied text.
		clipboard.setPrimaryClip(ClipData.newPlainText((String) button.getTag(), (String) button.getTag()));
		listener.dismiss();
	}
}
