/*
 * checkError tells a starting activity whether CrashHandler left a report. create builds the
 * dialog: its send button reads the file, deletes it and mails the text, and its drop button only
 * deletes the file. Either way, the report is offered once.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.brivorio.auxiliaryActivities.EmailActivity;
import com.brivorio.brivorio.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The dialog that offers to send a kept error report by e-mail or to drop it.
 */
public class ErrorDialogs {
	public static final int REPORT_WAITING = 1;

	/**
	 * REPORT_WAITING when CrashHandler kept a report, else 0.
	 */
	public static int checkError(Activity activity) {
		return CrashHandler.getReportFile(activity).exists() ? REPORT_WAITING : 0;
	}

	public static Dialog create(int code, final Activity activity) {
		final File report = CrashHandler.getReportFile(activity);
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.error_report_title)
				.setMessage(R.string.error_report_message)
				.setPositiveButton(R.string.error_report_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is read before it is deleted, since the text goes to the mail
						// after the file is gone.
						String text = readReport(report);
						report.delete();
						EmailActivity.sendEmail(activity, activity.getString(R.string.error_report_subject), text);
					}
				})
				.setNegativeButton(R.string.error_report_drop, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report.delete();
					}
				})
				.create();
	}

	private static String readReport(File report) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			FileInputStream in = new FileInputStream(report);
			try {
				FileUtils.copy(in, text);
			} finally {
				in.close();
			}
			// Decoded as UTF-8, as CrashHandler wrote it. If reading fails partway, the bytes read
			// so far are decoded with the platform charset.
			return text.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return text.toString();
		}
	}
}
