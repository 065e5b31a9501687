package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class ErrorDialogs {
	public static int checkError(Activity activity) {
		return 0;
	}

	public static Dialog create(int code, Activity activity) {
		return new AlertDialog.Builder(activity).create();
	}
}
