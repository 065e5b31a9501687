package unnamed;

import android.view.View;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

public class InAppBackListener implements View.OnClickListener {
	public InAppBackListener(BrivorioInAppPurchase activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
