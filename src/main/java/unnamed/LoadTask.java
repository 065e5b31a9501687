/*
 * Off the main thread, copies the bundled dictionary over the installed one when its version
 * string differs from Brivorio_main.dictionaryVersion, then records the new version. On the main
 * thread it marks the data fragment loaded and picks the draw or camera state. It opens the
 * database and shows that screen only if the activity is resumed; a failed load changes nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the bundled dictionary in the databases folder when its version differs from the
 * "dictionary version" setting, then opens it and shows the first screen.
 */
public class LoadTask extends AsyncTask<Intent, Void, Boolean> {
	private final Brivorio_main activity;

	public LoadTask(Brivorio_main activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Intent... intents) {
		Context context = activity.getApplicationContext();
		String bundledVersion = context.getString(R.string.dictionary_version);
		if (bundledVersion.equals(Brivorio_main.dictionaryVersion)) {
			return true;
		}
		try {
			copyDictionary(context);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Written only after a successful copy, so a failed copy leaves the old version recorded
		// and the copy is tried again on the next load.
		SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Activity.MODE_PRIVATE).edit();
		editor.putString("dictionary version", bundledVersion);
		editor.commit();
		Brivorio_main.dictionaryVersion = bundledVersion;
		return true;
	}

	/**
	 * Puts the bundled dictionary in the databases folder, over any older one.
	 */
	public static void copyDictionary(Context context) throws IOException {
		File database = context.getDatabasePath(Brivorio_main.getDictionaryDbName());
		// The databases folder may not exist yet on a first run, and FileOutputStream would fail
		// without it.
		database.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(Brivorio_main.getDictionaryDbName());
		try {
			// FileOutputStream truncates an existing file, and the nested finally blocks close
			// both streams even when the copy throws.
			OutputStream out = new FileOutputStream(database);
			try {
				FileUtils.copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		DataFragment dataFragment = Brivorio_main.getDataFragment();
		if (!loaded || dataFragment == null) {
			return;
		}
		dataFragment.filesLoaded = true;
		DataFragment.state = Brivorio_main.isDefaultScreen() ? DataState.DRAW : DataState.CAMERA;
		synchronized (activity) {
			// Checked under the activity's lock; when it is not resumed no fragment transaction is
			// made and reloadDatabase is left set instead.
			if (!Brivorio_main.resumed) {
				Brivorio_main.reloadDatabase = true;
				return;
			}
			activity.openDatabase();
		}
		showFirstScreen(activity);
	}

	/**
	 * Shows the screen that the load chose, once the activity is resumed.
	 */
	public static void showFirstScreen(Brivorio_main activity) {
		activity.getFragmentManager().beginTransaction().replace(R.id.fragment_container,
				DataFragment.state == DataState.DRAW ? activity.getDrawScreen() : activity.getCameraScreen()).commit();
	}
}
