package unnamed;

import android.view.View;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

public class ErrorOkListener implements View.OnClickListener {
	public ErrorOkListener(BrivorioInAppPurchase activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
