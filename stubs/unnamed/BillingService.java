// Stand-in for the Play Store's in-app billing service (outside service, not rebuilt): the binder
// that the store hands out for "com.android.vending.billing.InAppBillingService.BIND". It knows the
// app's two items, answers unpaid (nothing owned; its store screen never takes a payment) and only
// a test's own call to addPurchase makes an item owned.
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends Binder {
	private static final String[][] ITEMS = {
		{ "remove_ads_permanent", "Remove ads for good", "€2.99" },
		{ "remove_ads_temp1", "Remove ads for a month", "€0.99" },
	};
	private final Context context;
	private final ArrayList<String> owned = new ArrayList<String>();

	public BillingService(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The service behind a binder, or null when the binder is not this stand-in. */
	public static BillingService asInterface(IBinder binder) {
		// Any other binder gives null, whereas the billing interface's asInterface wraps a remote
		// binder in a proxy.
		return binder instanceof BillingService ? (BillingService) binder : null;
	}

	/** For tests only: the item counts as bought. */
	public void addPurchase(String sku) {
		owned.add(sku);
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> asked = skus.getStringArrayList("ITEM_ID_LIST");
		ArrayList<String> details = new ArrayList<String>();
		for (String[] item : ITEMS) {
			if (asked != null && asked.contains(item[0])) {
				try {
					details.add(new JSONObject().put("productId", item[0]).put("type", type)
							.put("title", item[1]).put("price", item[2]).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** A pending intent to the store screen, which comes back cancelled. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		Intent intent = new Intent(context, StoreActivity.class).putExtra(StoreActivity.SKU, sku);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/** The owned items: none unless a test added one. */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		// Only the item list is returned; the store's answer also carries matching purchase data
		// and signature lists.
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		return answer;
	}
}
