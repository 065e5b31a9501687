package com.brivorio.auxiliaryActivities;

import android.app.Activity;

/**
 * Base of the main activity's chain: sends a report or a message by e-mail.
 */
public abstract class EmailActivity extends Activity {
}
