/*
 * Holds the bind to the store's billing service from construction until dispose, and answers
 * queryPurchases in one of three ways. It returns ERROR at once when the bind failed, answers
 * directly when connected, or defers the answer until onServiceConnected. The answer comes from
 * the owned list in the purchases bundle, where any ad-free item id gives OK. The activity field
 * is replaced on every query, so results go to the latest caller.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.brivorio.brivorio.BrivorioWithBilling;

import java.util.ArrayList;

/**
 * Binds the store's billing service and tells the activity whether an item that removes the ads
 * is owned. A query made before the service is connected runs once it is.
 */
public class BillingManager implements ServiceConnection {
	private static final String[] adFreeItems = { "remove_ads_permanent", "remove_ads_temp1" };
	private BrivorioWithBilling activity;
	private BillingService service;
	private boolean bound, connected, queryPending;

	public BillingManager(BrivorioWithBilling activity) {
		this.activity = activity;
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// bindService returns false when no service matches the intent, and every later query then
		// reports ERROR.
		bound = activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * A second query before the connection only leaves the flag set, so one result goes to the
	 * latest activity once connected.
	 */
	public void queryPurchases(BrivorioWithBilling activity) {
		this.activity = activity;
		if (!bound) {
			activity.onBillingResult(BillingCodes.ERROR);
		} else if (connected) {
			activity.onBillingResult(findAdFreeItem());
		} else {
			queryPending = true;
		}
	}

	private int findAdFreeItem() {
		if (service == null) {
			return BillingCodes.ERROR;
		}
		Bundle purchases = service.getPurchases(3, activity.getPackageName(), "inapp", null);
		// A missing bundle or any nonzero RESPONSE_CODE counts as no answer. For example, an owned
		// list of remove_ads_temp1 gives OK, while a list holding only other ids, or no list at
		// all, gives NOT_OWNED.
		if (purchases == null || purchases.getInt("RESPONSE_CODE") != 0) {
			return BillingCodes.ERROR;
		}
		ArrayList<String> owned = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		for (String item : adFreeItems) {
			if (owned != null && owned.contains(item)) {
				return BillingCodes.OK;
			}
		}
		return BillingCodes.NOT_OWNED;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = BillingService.asInterface(binder);
		connected = true;
		// activity is null after dispose, so a connection that arrives late reports nothing.
		if (queryPending && activity != null) {
			queryPending = false;
			activity.onBillingResult(findAdFreeItem());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
		connected = false;
	}

	/**
	 * The bound flag makes a second dispose skip unbinding. The unbind goes through the activity
	 * that queried last.
	 */
	public void dispose() {
		if (bound) {
			bound = false;
			activity.unbindService(this);
		}
		activity = null;
		queryPending = false;
	}
}
