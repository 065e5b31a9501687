/*
 * Keeps at most one copy pop-up at a time. show dismisses the previous pop-up before storing the
 * new one. When the window itself is dismissed, onDismiss clears the view's selection. release
 * drops the view and the handler, so a CopyPopupRunnable that runs afterwards finds no view and
 * does nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

import com.brivorio.popups.TranslationView;

/**
 * Keeps the copy pop-up of a TranslationView: the view posts a CopyPopupRunnable on handler when
 * an entry is pressed long; the pop-up goes away (and the entry's highlight with it) on dismiss().
 */
public class CopyListener implements PopupWindow.OnDismissListener {
	public Handler handler = new Handler(Looper.getMainLooper());
	TranslationView translationView;
	private PopupWindow popup;

	public CopyListener(TranslationView translationView) {
		this.translationView = translationView;
	}

	synchronized void show(PopupWindow popup) {
		dismiss();
		this.popup = popup;
		popup.setOnDismissListener(this);
	}

	public synchronized void dismiss() {
		PopupWindow shown = popup;
		// The field is cleared before dismissing, so a second call finds nothing to dismiss.
		popup = null;
		if (shown != null) {
			shown.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		if (translationView != null) {
			translationView.clearSelection();
		}
	}

	/**
	 * Called when the view lets this listener go: no pop-up is shown any more.
	 */
	public synchronized void release() {
		dismiss();
		handler = null;
		translationView = null;
	}
}
