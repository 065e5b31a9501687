/*
 * Runs runSkuQuery in doInBackground, away from the main thread, and passes the returned bundle to
 * showItems in onPostExecute, on the main thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

/**
 * Asks the billing service for the items off the UI thread, then lists them on the screen.
 */
public class BillingTask extends AsyncTask<Void, Void, Bundle> {
	private final BrivorioInAppPurchase activity;

	public BillingTask(BrivorioInAppPurchase activity) {
		this.activity = activity;
	}

	@Override
	protected Bundle doInBackground(Void... params) {
		return BrivorioInAppPurchase.runSkuQuery(activity);
	}

	@Override
	protected void onPostExecute(Bundle items) {
		BrivorioInAppPurchase.showItems(activity, items);
	}
}
