// Stand-in for the Play Store's in-app billing service (outside service, not rebuilt).
package unnamed;

import android.os.Bundle;

public class BillingService {
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		return null;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		return null;
	}
}
