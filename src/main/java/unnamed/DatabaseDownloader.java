/*
 * Only one Download thread runs at a time. startDownload builds it under lock, and the thread
 * fetches the archive to the cache file. Then, still under lock and only if not cancelled, it
 * unzips the archive, checks that every expected file arrived and commits the preference flag. On
 * failure the database files are deleted. The cache file is deleted unless a newer download owns
 * it, and results reach the UI thread of AuxiliaryActivity.current.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivorio.auxiliaryActivities.AuxiliaryActivity;
import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.DatabasesActivity;
import com.brivorio.brivorio.R;
import com.brivorio.brivorio.ShowDownloadOptionRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one database archive at a time, in the background, from the download server (base
 * address: the "download address" setting, by default R.string.download_address on
 * Brivorio_main.port) to the database's cache file, unpacks it into the databases folder and sets
 * the database's flag (preferenceKey) in the default shared preferences. The databases screen, when
 * it shows, is given the progress, then the installed state or the error dialog and the download
 * option again.
 */
public class DatabaseDownloader {
	/**
	 * Guards running. The thread also holds it from the cancelled check through the flag commit,
	 * so startDownload and cancelDownload wait while an unpack runs.
	 */
	public static final Object lock = new Object();
	/**
	 * The download in progress, or null. cancelDownload clears it at once; otherwise the thread
	 * clears it itself when it ends uncancelled.
	 */
	private static Download running;

	public static class DownloadException extends Exception {
		public DownloadException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static void startDownload(Context context, DatabaseInfo info, File cache, File dbDir) throws DownloadException {
		// The setting overrides the default base address. info.archivePath is appended to it by
		// plain concatenation, with no separator added.
		String address = PreferenceManager.getDefaultSharedPreferences(context).getString("download address",
				context.getString(R.string.download_address, Brivorio_main.port));
		synchronized (lock) {
			if (running != null) {
				throw new DownloadException("Another database is being downloaded", null);
			}
			try {
				// The thread keeps the application context, never the calling activity, which may
				// be destroyed before the thread ends.
				running = new Download(context.getApplicationContext(), info, new URL(address + info.archivePath), cache, dbDir);
			} catch (MalformedURLException e) {
				throw new DownloadException("Bad download address " + address, e);
			}
			// The thread starts inside the lock, so its own locked steps wait until startDownload
			// has returned.
			running.start();
		}
	}

	/**
	 * The percentage downloaded to cache, or -1 when no download to that file runs.
	 */
	public static int getProgress(Context context, File cache, File dbDir, DatabaseInfo info) throws DownloadException {
		synchronized (lock) {
			// Comparing the cache file tells the caller whether the running download is the one it
			// asks about. progress stays 0 until the first percentage is recorded.
			return running != null && running.cache.equals(cache) ? running.progress : -1;
		}
	}

	public static void cancelDownload(Context context) throws DownloadException {
		synchronized (lock) {
			if (running == null) {
				throw new DownloadException("No download runs", null);
			}
			// The download stops at its next block, or when the server's silence times out.
			running.cancelled = true;
			// Clearing running lets a new download start at once. The old thread runs on until it
			// sees cancelled, and then neither clears running nor shows a result.
			running = null;
		}
	}

	private static class Download extends Thread {
		final Context context;
		final DatabaseInfo info;
		final URL url;
		final File cache, dbDir;
		/**
		 * cancelDownload writes this under lock, but fetch's loop reads it without the lock, hence
		 * volatile.
		 */
		volatile boolean cancelled;
		/**
		 * The last percentage recorded, from 0 to 100; getProgress reads it from other threads.
		 */
		volatile int progress;

		Download(Context context, DatabaseInfo info, URL url, File cache, File dbDir) {
			this.context = context;
			this.info = info;
			this.url = url;
			this.cache = cache;
			this.dbDir = dbDir;
		}

		@Override
		public void run() {
			boolean done = false;
			try {
				fetch();
				// The check and the install share one lock, so a cancel cannot land between
				// deciding to install and committing the flag.
				synchronized (lock) {
					if (!cancelled) {
						unpack();
						PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(info.preferenceKey, true).commit();
						done = true;
					}
				}
			} catch (IOException e) {
				// A cancel makes fetch throw "Cancelled". That case skips the trace and the
				// deletion of the database files.
				if (!cancelled) {
					e.printStackTrace();
					// This is also reached when unpack fails partway or the archive lacks a file,
					// so half-written files are removed.
					DatabasesActivity.deleteDatabaseFiles(dbDir, info);
				}
			}
			synchronized (lock) {
				// After a cancel, a new download may already write to the same cache file.
				if (running == this || running == null) {
					cache.delete();
				}
				// A cancelled download was already dropped from running, so it must not clear a
				// successor's entry or report to the screen.
				if (cancelled) {
					return;
				}
				running = null;
			}
			showResult(done);
		}

		private void fetch() throws IOException {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The connect attempt gets 15 seconds, and each read gets 30 seconds of silence,
			// before an IOException ends the download.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException(url + ": HTTP " + connection.getResponseCode());
				}
				// The length is -1 when the server sends none, and then no progress is shown.
				long length = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(cache);
				try {
					byte[] buffer = new byte[8192];
					long total = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						// Checked after each block of up to 8192 bytes. The throw passes through
						// both finally blocks, so the streams and the connection still close.
						if (cancelled) {
							throw new IOException("Cancelled");
						}
						out.write(buffer, 0, read);
						total += read;
						if (length > 0) {
							// The product is computed as a long, so large archives do not
							// overflow. For example, 3,500,000 of 7,000,000 bytes gives 50.
							showProgress((int) (total * 100 / length));
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		}

		private void unpack() throws IOException {
			dbDir.mkdirs();
			ZipInputStream zip = new ZipInputStream(new FileInputStream(cache));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					if (entry.isDirectory()) {
						continue;
					}
					// Only the last part of each entry's name is kept, so folders in the archive
					// are flattened into dbDir. Entries with the same file name overwrite each
					// other, and the later one wins.
					OutputStream out = new FileOutputStream(new File(dbDir, new File(entry.getName()).getName()));
					try {
						FileUtils.copy(zip, out);
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
			}
			// The check runs after the whole archive is written. A missing file fails the
			// download, and run then deletes what was unpacked.
			for (String fileName : info.fileNames) {
				if (!new File(dbDir, fileName).exists()) {
					throw new IOException("The archive holds no " + fileName);
				}
			}
		}

		private void showProgress(final int percent) {
			// Only a change of whole percent is posted to the UI thread, so there are at most
			// about 101 posts per download.
			if (percent == progress) {
				return;
			}
			progress = percent;
			// current is read once, so the runnable uses the same activity even if current changes
			// before it runs.
			final AuxiliaryActivity activity = AuxiliaryActivity.current;
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View frame = activity.getContentView();
					// The bar is found by this database's progress tag. Nothing changes when the
					// current activity has no such view.
					View bar = frame == null ? null : frame.findViewWithTag(info.viewTags.progressTag);
					if (bar instanceof ProgressBar) {
						((ProgressBar) bar).setProgress(percent);
					}
				}
			});
		}

		private void showResult(final boolean done) {
			// A result that arrives while no DatabasesActivity is current is not shown at all.
			if (!(AuxiliaryActivity.current instanceof DatabasesActivity)) {
				return;
			}
			final DatabasesActivity activity = (DatabasesActivity) AuxiliaryActivity.current;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (done) {
						activity.showInstalledState(info);
						Toast.makeText(activity, info.downloadedMessage, Toast.LENGTH_SHORT).show();
					} else {
						activity.showInfoDialog(R.string.download_error_title, R.string.download_error_message);
						// Run directly on the UI thread, right after the error dialog is shown.
						new ShowDownloadOptionRunnable(activity, info).run();
					}
				}
			});
		}
	}
}
