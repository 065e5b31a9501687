package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;

public class BillingServiceConnection implements ServiceConnection {
	public BillingServiceConnection(BrivorioInAppPurchase activity) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
