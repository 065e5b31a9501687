/*
 * Click handler for a button that shares a parent with the error text. It reads that text and
 * opens an e-mail with the purchase subject.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;
import com.brivorio.auxiliaryActivities.EmailActivity;
import com.brivorio.brivorio.R;

/**
 * Writes to the app's contact address about the purchase error that the panel shows.
 */
public class ErrorContactListener implements View.OnClickListener {
	private final BrivorioInAppPurchase activity;

	public ErrorContactListener(BrivorioInAppPurchase activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The button's parent must hold a TextView with id in_app_error_text, or this throws.
		TextView error = (TextView) ((View) v.getParent()).findViewById(R.id.in_app_error_text);
		EmailActivity.sendEmail(activity, activity.getString(R.string.purchase_mail_subject),
				error.getText().toString());
	}
}
