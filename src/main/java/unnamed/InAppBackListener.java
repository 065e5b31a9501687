/*
 * Back button of the purchase screen: a click ends that screen through
 * BrivorioInAppPurchase.finishWithoutPurchase, passing the activity this listener was built with.
 */
package unnamed;

import android.view.View;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

public class InAppBackListener implements View.OnClickListener {
	private final BrivorioInAppPurchase activity;

	public InAppBackListener(BrivorioInAppPurchase activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BrivorioInAppPurchase.finishWithoutPurchase(activity);
	}
}
