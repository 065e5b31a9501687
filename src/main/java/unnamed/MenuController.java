package unnamed;

import android.view.View;

/**
 * The upper bar's click listener.
 */
public interface MenuController extends View.OnClickListener {
	/**
	 * A disabled menu ignores clicks.
	 */
	void setEnabled(boolean enabled);

	/**
	 * Drops the references to the activity and its buttons.
	 */
	void release();
}
