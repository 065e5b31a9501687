/*
 * Each click starts the purchase activity for a result; the activity given at construction both
 * launches it and receives the answer.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;
import com.brivorio.brivorio.BrivorioWithAds;

/**
 * Opens the purchase screen (request 2, answered in BrivorioWithAds.onActivityResult).
 */
public class RemoveAdsClickListener implements View.OnClickListener {
	private final BrivorioWithAds activity;

	public RemoveAdsClickListener(BrivorioWithAds activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, BrivorioInAppPurchase.class), 2);
	}
}
