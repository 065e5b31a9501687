/*
 * Connects the purchase screen to the billing binder. On connect it stores the service statically
 * in BrivorioInAppPurchase and, when one came back, runs a BillingTask that fetches the items. On
 * disconnect it clears the stored service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

/**
 * Hands the billing service to the purchase screen and starts fetching its items; without a
 * service the screen shows its error layout.
 */
public class BillingServiceConnection implements ServiceConnection {
	private final BrivorioInAppPurchase activity;

	public BillingServiceConnection(BrivorioInAppPurchase activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		BillingService service = BrivorioInAppPurchase.setBillingService(BillingService.asInterface(binder));
		// Checks the value setBillingService hands back, so the decision rests on what was
		// actually stored.
		if (service == null) {
			BrivorioInAppPurchase.showItems(activity, null);
		} else {
			BrivorioInAppPurchase.setPurchaseTask(activity, new BillingTask(activity)).execute();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		BrivorioInAppPurchase.setBillingService(null);
	}
}
