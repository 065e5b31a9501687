/*
 * Picks its text from the message_type extra: types 1 to 4 index the messages table of string
 * resources, and any other value, 0 included, shows the Message extra. The OK button restarts
 * Brivorio_main for any type other than 0 and only closes for type 0. isShowing is true from
 * onResume to onPause, so other code can tell whether this screen is in front.
 */
package com.brivorio.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;

/**
 * Shows a message in place of the main activity. Type 0 shows the text given in the intent; types
 * 1 to 4 follow a change of the ads state, and OK starts the app again with it.
 */
public class MessageActivity extends Activity {
	public static boolean isShowing;
	/**
	 * Index 0 is a placeholder, so each type maps straight onto its position. For example, type 3
	 * shows message_billing_error, while type 7 is out of range and falls back to the text extra.
	 */
	private static final int[] messages = { 0, R.string.message_ads_removed, R.string.message_ads_on,
			R.string.message_billing_error, R.string.message_purchase_done };
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		type = getIntent().getIntExtra("com.brivorio.message.message_type", 0);
		TextView text = (TextView) findViewById(R.id.message_text);
		if (type > 0 && type < messages.length) {
			text.setText(messages[type]);
		} else {
			text.setText(getIntent().getStringExtra("com.brivorio.message.Message"));
		}
		findViewById(R.id.message_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type != 0) {
					startActivity(new Intent(MessageActivity.this, Brivorio_main.class));
				}
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
	}

	@Override
	protected void onPause() {
		isShowing = false;
		super.onPause();
	}
}
