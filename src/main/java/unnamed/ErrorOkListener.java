/*
 * Removes the button's parent panel from its own parent, so the button must sit directly in the
 * panel.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

/**
 * Closes the purchase screen's error panel, showing the items again.
 */
public class ErrorOkListener implements View.OnClickListener {
	public ErrorOkListener(BrivorioInAppPurchase activity) {
	}

	@Override
	public void onClick(View v) {
		View panel = (View) v.getParent();
		((ViewGroup) panel.getParent()).removeView(panel);
	}
}
