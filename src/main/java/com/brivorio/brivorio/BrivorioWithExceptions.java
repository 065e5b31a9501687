/*
 * Base activity that installs a crash handler and works out whether the device's rotation 0 is
 * portrait or landscape. It uses that to turn the current rotation into a fixed ActivityInfo
 * orientation. onCreate stores the result in the static orientationMode, which
 * getScreenOrientation reads, so getScreenOrientation depends on an earlier onCreate; until then
 * the value 0 takes the landscape branch. exitApp and showMessage end the process, and onCreate
 * calls exitApp whenever MessageActivity.isShowing is set.
 */
package com.brivorio.brivorio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.brivorio.auxiliaryActivities.AuxiliaryActivity;
import com.brivorio.auxiliaryActivities.EmailActivity;
import com.brivorio.message.MessageActivity;

import unnamed.CrashHandler;

public abstract class BrivorioWithExceptions
	extends EmailActivity{
	private static String logTag = "BrivorioWithException";
	public static boolean reportErrors;
	/**
	 * 1 when rotation 0 is portrait, 2 when it is landscape; set only in onCreate.
	 */
	private static int orientationMode;

	/**
	 * Example: with orientationMode 1 and the display at ROTATION_90 the result is
	 * SCREEN_ORIENTATION_LANDSCAPE, while with orientationMode 2 the same rotation gives
	 * SCREEN_ORIENTATION_PORTRAIT. ROTATION_0 falls to the default case of each switch.
	 */
	public static int getScreenOrientation(Context context){
		WindowManager windowManager =  (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int orientation;
		int rotation = display.getRotation();
		if(orientationMode == 1){
			// PORTRAIT fixed
			switch (rotation) {
					case Surface.ROTATION_90:
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_270:
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
					case Surface.ROTATION_180:
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						break;
					default:
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
			}
		} else {
			// LANDSCAPE fixed
			switch (rotation) {
					case Surface.ROTATION_90:
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					case Surface.ROTATION_180:
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
					case Surface.ROTATION_270:
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						break;
					default:
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
			}
		}
		return orientation;
	}

	/**
	 * Only the four fixed orientations have names; any other value, such as
	 * SCREEN_ORIENTATION_SENSOR, gives an empty string.
	 */
	public static String getOrientationName(int orientation){
		String s;
	    switch(orientation){
		    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		    	s =  "LandScape";
		    	break;
		    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		    	s =  "Portrait";
		    	break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			    s =  "Reverse landscape";
			    break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			    s =  "Reverse portrait";
		    	break;
		    default:
		    	s = "";
		    	break;
		}return s;
	}

	public static void exitApp(){
		if(AuxiliaryActivity.current != null){
			AuxiliaryActivity.finishCurrent();
		}
		// System.exit does not return normally, so callers never run code placed after exitApp.
		System.exit(-1);
	}

	public final void showMessage(String s){
		Intent intent = new Intent();
		intent.setAction("com.brivorio.message.MessageActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.brivorio.message.Message", s);
		intent.putExtra("com.brivorio.message.message_type", 0);
		startActivity(intent);
		// The message activity is started before the process ends, and the flag is SINGLE_TOP so a
		// message activity already on top is reused.
		exitApp();
	}

	public abstract void refreshCurrentFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(MessageActivity.isShowing){
			exitApp();
		}else{
			// Installed for every thread of the process, so uncaught exceptions anywhere reach the
			// CrashHandler.
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
			Configuration config = getResources().getConfiguration();
			WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int rotation = display.getRotation();
			// A landscape configuration at rotation 0 or 180, or a portrait one at 90 or 270,
			// means the device's rotation 0 is landscape. Example: a phone held sideways reports
			// ROTATION_90 with ORIENTATION_LANDSCAPE, which matches none of the four cases, so it
			// gets mode 1.
			if(((rotation == Surface.ROTATION_0 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
				(rotation == Surface.ROTATION_90 && config.orientation == Configuration.ORIENTATION_PORTRAIT) ||
				(rotation == Surface.ROTATION_180 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
				(rotation == Surface.ROTATION_270 && config.orientation == Configuration.ORIENTATION_PORTRAIT)
			)){
				// LANDSCAPE fixed
				orientationMode = 2;
			}else{
				// PORTRAIT fixed
				orientationMode = 1;
			}
		}
	}
}
