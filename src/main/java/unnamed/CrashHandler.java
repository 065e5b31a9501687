/*
 * Installed as the default uncaught-exception handler, it writes the device, the thread name and
 * the stack trace to error_report.txt in the app's files folder when
 * BrivorioWithExceptions.reportErrors is set. It then hands the exception to the handler that was
 * the default when it was built. ErrorDialogs finds the same file through getReportFile at a later
 * start. Because the previous handler is read in the constructor, a handler must be built before
 * it is made the default.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.brivorio.brivorio.BrivorioWithExceptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the report of an uncaught exception in the app's files when error reports are on, for
 * ErrorDialogs to offer at the next start, then lets the system's handler end the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String reportName = "error_report.txt";
	/**
	 * The handler the exception is passed on to. When it is null, uncaughtException prints the
	 * trace itself instead.
	 */
	private final Thread.UncaughtExceptionHandler previous;
	private final File report;

	public CrashHandler(Activity activity) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Each create of the activity installs a handler: it replaces the last one, not chains it.
		previous = handler instanceof CrashHandler ? ((CrashHandler) handler).previous : handler;
		// ErrorDialogs goes through the same getReportFile, so the writer and the reader always
		// agree on the path.
		report = getReportFile(activity);
	}

	public static File getReportFile(Context context) {
		return new File(context.getFilesDir(), reportName);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (BrivorioWithExceptions.reportErrors) {
			keepReport(thread, throwable);
		}
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		} else {
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			throwable.printStackTrace();
		}
	}

	private void keepReport(Thread thread, Throwable throwable) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		writer.println("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
				+ Build.MANUFACTURER + " " + Build.MODEL);
		writer.println("Thread: " + thread.getName());
		throwable.printStackTrace(writer);
		writer.close();
		// The whole report is built in memory first and then written in one go. A write failure is
		// only printed, never thrown, so the exception still reaches previous.
		try {
			FileOutputStream out = new FileOutputStream(report);
			try {
				out.write(text.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
