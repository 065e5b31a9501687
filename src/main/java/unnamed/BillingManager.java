package unnamed;

import com.brivorio.brivorio.BrivorioWithBilling;

public class BillingManager {
	public BillingManager(BrivorioWithBilling activity) {
	}

	public void queryPurchases(BrivorioWithBilling activity) {
	}

	public void dispose() {
	}
}
