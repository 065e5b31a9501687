/*
 * Ties one item id to a buy button: a click hands the purchase screen and that id to
 * launchPurchase.
 */
package unnamed;

import android.view.View;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

public class BuyClickListener implements View.OnClickListener {
	private final BrivorioInAppPurchase activity;
	private final String sku;

	public BuyClickListener(BrivorioInAppPurchase activity, String sku) {
		this.activity = activity;
		this.sku = sku;
	}

	@Override
	public void onClick(View v) {
		BrivorioInAppPurchase.launchPurchase(activity, sku);
	}
}
