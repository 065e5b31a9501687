package com.brivorio.message;

import android.app.Activity;

public class MessageActivity extends Activity {
	public static boolean isShowing;
}
