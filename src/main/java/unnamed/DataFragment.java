/*
 * Holds what must outlive a recreate of the main activity: the open dictionary database, whether
 * the files are loaded, and the locked orientations. setRetainInstance keeps this same instance
 * across configuration changes. The static state lives on the class, so every instance shares it.
 */
package unnamed;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.brivorio.brivorio.Brivorio_main;

/**
 * Retained fragment, added under tag "dataFrag", that keeps the open dictionary and the loading
 * state across a recreate of the main activity.
 */
public class DataFragment extends Fragment {
	/**
	 * Holds one of the DataState values and starts on DRAW.
	 */
	public static int state = DataState.DRAW;
	public SQLiteDatabase database;
	public boolean filesLoaded;
	public Orientation imageOrientation;
	public Orientation screenOrientation;

	/**
	 * A locked ActivityInfo screen orientation.
	 */
	public static class Orientation {
		public int orientation;

		public Orientation(int orientation) {
			this.orientation = orientation;
		}
	}

	public static int getState() {
		return state;
	}

	public static boolean isFilesLoaded() {
		DataFragment dataFragment = Brivorio_main.getDataFragment();
		// Gives false while the main activity has no data fragment yet, as well as before loading
		// finishes.
		return dataFragment != null && dataFragment.filesLoaded;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
