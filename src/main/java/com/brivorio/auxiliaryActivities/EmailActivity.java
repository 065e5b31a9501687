/*
 * Builds a mailto intent for the contact address held in resources, with the address, subject and
 * body also put as extras, and starts it from the given activity. sendEmail is static, so any
 * activity can call it without belonging to this class's chain.
 */
package com.brivorio.auxiliaryActivities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brivorio.brivorio.R;

/**
 * Base of the main activity's chain: sends a report or a message by e-mail.
 */
public abstract class EmailActivity extends Activity {

	/**
	 * Opens the user's e-mail app with a message to the app's contact address.
	 */
	public static void sendEmail(Activity activity, String subject, String text) {
		String address = activity.getString(R.string.contact_email);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.no_email_app, Toast.LENGTH_LONG).show();
		}
	}
}
