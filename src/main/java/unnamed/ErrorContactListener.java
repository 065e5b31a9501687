package unnamed;

import android.view.View;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

public class ErrorContactListener implements View.OnClickListener {
	public ErrorContactListener(BrivorioInAppPurchase activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
