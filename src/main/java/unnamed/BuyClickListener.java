package unnamed;

import android.view.View;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

public class BuyClickListener implements View.OnClickListener {
	public BuyClickListener(BrivorioInAppPurchase activity, String sku) {
	}

	@Override
	public void onClick(View v) {
	}
}
