package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

public class BillingTask extends AsyncTask<Void, Void, Bundle> {
	@Override
	protected Bundle doInBackground(Void... params) {
		return null;
	}
}
