/*
 * Main activity. At first start it shows a launch view, adds a DataFragment under the tag
 * "dataFrag", queries purchases and runs a LoadTask. When recreated, it finds that fragment again
 * and restores orientation and database. It shares state through static fields that other classes
 * read through the getters, and onDestroy clears dataFragment and the menu listener. Gallery
 * (request 1) and camera (request 8) images are copied into one cache file, after which a
 * GalleryScreen replaces the current fragment. Preferences are applied on create and whenever
 * settings (request 7) returns.
 */
package com.brivorio.brivorio;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.brivorio.auxiliaryActivities.PreferenceActivity;
import com.brivorio.auxiliaryActivities.BrivorioInfo;
import com.brivorio.message.MessageActivity;
import com.brivorio.popups.TranslationView;
import com.brivorio.tutorial.TutorialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.opencv.android.StaticHelper;

import unnamed.CameraScreen;
import unnamed.ColorScheme;
import unnamed.DataFragment;
import unnamed.DataState;
import unnamed.FileUtils;
import unnamed.GalleryScreen;
import unnamed.ImageFragment;
import unnamed.LoadTask;
import unnamed.MenuClickListener;
import unnamed.MenuController;
import unnamed.SizeScheme;

public class Brivorio_main
	extends BrivorioWithIntentChooser{
	/**
	 * State to go back to when an image pick is cancelled or its copy fails; onImageCancelled
	 * resets it to GALLERY afterwards.
	 */
	public int savedState = DataState.DRAW;
	public static int upperBarHeight = 0, port = 6199;
	private static String dictionaryDbName = "dico.db", cacheFileName = "cachefile";
	private static ColorScheme colors;
	private static SizeScheme sizes;
	public static float popUpMargin;
	/**
	 * When reloadDatabase is true, the next onResume reopens the database and shows the first
	 * screen.
	 */
	public static boolean reloadDatabase = false, resumed, hasFocus;
	private static File cacheFile;
	private LoadTask loadTask;
	public static String verticalLabel, horizontalLabel, dictionaryVersion;
	/**
	 * Static, so it is shared with every caller of getDataFragment; it is null before onCreate
	 * finds or adds the fragment and after onDestroy.
	 */
	private static DataFragment dataFragment = null;
	private static MenuController menuListener = null;
	private static boolean defaultScreen;
	private boolean tutorialSeen;

	static{
		// Runs once when the class is loaded, before any instance is created.
		StaticHelper.initOpenCV();
	}

	public static DataFragment getDataFragment() {
		return dataFragment;
	}

	public static ColorScheme getColors() {
		return colors;
	}

	public static SizeScheme getSizes() {
		return sizes;
	}

	public static File getCacheFile() {
		return cacheFile;
	}

	public static String getDictionaryDbName() {
		return dictionaryDbName;
	}

	/**
	 * The open handles of the downloaded databases, which DatabasesActivity closes before it
	 * deletes their files.
	 */
	public static unnamed.DatabaseManager getDatabaseManager() throws unnamed.Databases.UnavailableException {
		return unnamed.DatabaseManager.shared;
	}

	public static boolean isDefaultScreen() {
		return defaultScreen;
	}

	/**
	 * Request codes 6 and 7 are the ones onActivityResult checks for result 666, and 7 also
	 * triggers a preference reload.
	 */
	public static void startInfoActivity(Brivorio_main activity) {
		activity.startActivityForResult(new Intent(activity, BrivorioInfo.class), 6);
	}

	public static void startSettingsActivity(Brivorio_main activity) {
		activity.startActivityForResult(new Intent(activity, PreferenceActivity.class), 7);
	}

	private void handleImageIntent(Intent data){
		Uri imageUri = data.getData();
		saveImageToCache(imageUri);
	}

	/**
	 * Overwrites the cache file in 1 KB chunks. The state becomes GALLERY only after the whole
	 * copy succeeds; on IOException it goes back to savedState. dataFragment must not be
	 * null.
	 */
	private void saveImageToCache(Uri imageUri){
		// Copies the image into the cache file
		try {
			InputStream inputStream = getContentResolver().openInputStream(imageUri);
			try {
				OutputStream outputStream = new FileOutputStream(cacheFile);
				// onImageResult sets imageOrientation to a non-null value before calling this, so
				// images saved through it record the screen orientation at copy time.
				if(dataFragment.imageOrientation != null){
					dataFragment.imageOrientation.orientation = BrivorioWithExceptions.getScreenOrientation(this);
				}
				try {
					byte [] buffer = new byte[1024];
					int bytesRead;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
					outputStream.flush();
				} finally {
					outputStream.close();
				}
			} finally {
				inputStream.close();
			}
			DataFragment.state = DataState.GALLERY;
		} catch (IOException e) {
			DataFragment.state = savedState;
			e.printStackTrace();
		}
	}

	@Override
	protected final int getState() {
		return DataFragment.getState();
	}

	@Override
	protected final SharedPreferences loadPreferences(){
		SharedPreferences sharedPreferences = super.loadPreferences();
		TranslationView.reversed = sharedPreferences.getBoolean("kana_or_romaji", true);
		CameraScreen.defaultLive = sharedPreferences.getBoolean("default live", true);
		BrivorioWithExceptions.reportErrors = sharedPreferences.getBoolean("default reports", true);
		defaultScreen = sharedPreferences.getBoolean("default screen", true);
		// Null until the "dictionary version" key has been written; each other key falls back to
		// the default given here.
		dictionaryVersion = sharedPreferences.getString("dictionary version", null);
		tutorialSeen = sharedPreferences.getBoolean("Tutorial seen", false);
		keepScreenOnDisabled = sharedPreferences.getBoolean("Camera sleep", true);
		// The keep-screen-on flag is changed only in camera state. With keepScreenOnDisabled true, the
		// screen may sleep.
		if(dataFragment != null && DataFragment.getState() == DataState.CAMERA){
			if(keepScreenOnDisabled){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		return sharedPreferences;
	}

	@Override
	protected final void setupAds(){
		super.setupAds();

		// Needs the activity_brivorio_main layout in place, since every button is looked up inside
		// it.
		View v = findViewById(R.id.activity_brivorio_main);
		ImageButton toGallery = (ImageButton) v
				.findViewById(R.id.to_gallery);
		ImageButton toCamera = (ImageButton) v
				.findViewById(R.id.to_camera);
		ImageButton toDraw = (ImageButton) v
				.findViewById(R.id.to_draw);
		Button settings = (Button) v
				.findViewById(R.id.settings);
		Button info = (Button) v
				.findViewById(R.id.info);
		Button liveDetection = (Button) v
				.findViewById(R.id.live_detection);
		// One listener serves all six buttons. It is kept in the static menuListener so
		// onImageCancelled can re-enable it and onDestroy can release it; the draw button starts
		// selected.
		menuListener = new MenuClickListener(this, toGallery, toCamera, toDraw, settings, info, liveDetection);
		info.setOnClickListener(menuListener);
		settings.setOnClickListener(menuListener);
		toDraw.setOnClickListener(menuListener);
		toCamera.setOnClickListener(menuListener);
		toGallery.setOnClickListener(menuListener);
		liveDetection.setOnClickListener(menuListener);
		toCamera.setSelected(false);
		toGallery.setSelected(false);
		toDraw.setSelected(true);

		// getHeight is 0 if the bar has not been laid out yet, so upperBarHeight depends on when
		// this runs.
		upperBarHeight = findViewById(R.id.upper_bar).getHeight();
		menuListener.setEnabled(true);
	}

	@Override
	protected final void onImageResult(int requestCode, int resultCode, Intent data){
		// Any result other than RESULT_OK is handled as a cancel.
		if(resultCode == RESULT_OK){
			android.app.Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
			if(f instanceof ImageFragment){
				((ImageFragment)f).resultPending = false;
			}
			// Set to UNSPECIFIED first so saveImageToCache finds it non-null and overwrites it
			// with the current screen orientation.
			dataFragment.imageOrientation = new DataFragment.Orientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			if(requestCode == 1){
				handleImageIntent(data);
			}else {
				// Camera path: the capture was written to temp.jpg, which is copied into the cache
				// file and then deleted whether or not the copy worked.
				File imageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
				saveImageToCache(Uri.fromFile(imageFile));
				imageFile.delete();
			}
			GalleryScreen galleryScreen = getGalleryScreen();
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, galleryScreen).commit();
			// The activity is held at the orientation it had when the image arrived, the same
			// value stored in imageOrientation, which onCreate reapplies in gallery state after
			// recreation.
			setRequestedOrientation(BrivorioWithExceptions.getScreenOrientation(this));
		} else {
			onImageCancelled();
		}
	}

	@Override
	public final void refreshCurrentFragment(){
		android.app.Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
		if(f != null && f instanceof CameraScreen){
			((CameraScreen)f).refreshView();
		}
	}

	@Override
	protected final void onImageCancelled(){
		// Restores the state from before the pick, then resets savedState to GALLERY for the next
		// time.
		DataFragment.state = savedState;
		savedState = DataState.GALLERY;
		menuListener.setEnabled(true);
	}

	public final void openDatabase(){
		String mPath = getApplicationContext().getDatabasePath(dictionaryDbName).getAbsolutePath();
		// Opened read-only from the app's database directory. SQLiteDatabase.openDatabase throws
		// if the file cannot be opened, and in that case neither setupAds nor the flag reset runs.
		dataFragment.database = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READONLY);
		setupAds();
		reloadDatabase = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 666 from settings (7), info (6) or request 2 carries an intent that is launched
		// before the process ends; exitApp does not return, so the checks below see only other
		// results.
		if(resultCode == 666){
			if(requestCode == 7 || requestCode == 2
					|| requestCode == 6){
				startActivity(data);
			}
			exitApp();
		}
		// Gallery (1) and camera (8) results go straight to onImageResult, and chooser results
		// (10) reach it through the superclass.
		if(requestCode == 1 || requestCode == 8){
			onImageResult(requestCode, resultCode, data);
		} else if(requestCode == 7) {
			loadPreferences();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(MessageActivity.isShowing){
			exitApp();
		}else{
			loadPreferences();
			// The cache directory is emptied on a first create, so no cache file carries over
			// between runs; a recreated gallery screen keeps its picture.
			if(savedInstanceState == null)
				FileUtils.cleanDirectory(getCacheDir());
			// Every image reuses this one file name, so each new picture overwrites the previous
			// one.
			cacheFile = new File(getCacheDir(), cacheFileName);
			hasFocus = hasWindowFocus();
			FragmentManager fragmentManager = getFragmentManager();
			dataFragment = (DataFragment) fragmentManager.findFragmentByTag("dataFrag");

			sizes = new SizeScheme(this.getResources().getDimension(R.dimen.cursor_size),
					this.getResources().getDimension(R.dimen.cursor_offset_x),
					this.getResources().getDimension(R.dimen.cursor_offset_y),
					this.getResources().getDimension(R.dimen.recognition_zone_line_width),
					this.getResources().getDimension(R.dimen.focus_line_width),
					this.getResources().getDimension(R.dimen.boxes_line_width));
			verticalLabel = this.getResources().getString(R.string.vertical);
			horizontalLabel = this.getResources().getString(R.string.horizontal);

			colors = new ColorScheme(this.getResources().getColor(R.color.cursor),
					this.getResources().getColor(R.color.cursorDragging),
					this.getResources().getColor(R.color.BaseRed),
					this.getResources().getColor(R.color.currentBox),
					this.getResources().getColor(R.color.focus),
					this.getResources().getColor(R.color.detection_on),
					this.getResources().getColor(R.color.detection_off));
			popUpMargin = this.getResources().getDimension(R.dimen.pop_up_margin);
			Intent intent = getIntent();
			loadTask = null;
			// A null dataFragment means a first start. Otherwise the fragment found by tag has
			// come back after recreation, such as a rotation.
			if (dataFragment == null){
				if(!tutorialSeen){
					// The tutorial is started on top while loading goes on behind it.
					startActivity(new Intent(this, TutorialActivity.class));
				}
				setContentView(R.layout.launch_view);
				// billingReady stays false until onBillingResult runs.
				billingReady = false;
				dataFragment = new DataFragment();
				getFragmentManager().beginTransaction().add(dataFragment, "dataFrag").commit();
				checkPurchases();
				loadTask = new LoadTask(this);
				loadTask.execute(intent);
			} else { // Screen orientation has changed
				// Camera state reuses the stored screen orientation once files are loaded, gallery
				// state uses the orientation recorded with the image, and other states follow the
				// sensor.
				if(DataFragment.getState() == DataState.CAMERA){
					if(dataFragment.screenOrientation == null || !dataFragment.filesLoaded){
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}else{
						this.setRequestedOrientation(dataFragment.screenOrientation.orientation);
					}
				}else if(DataFragment.getState() == DataState.GALLERY) {
					if (dataFragment.imageOrientation != null) {
						this.setRequestedOrientation(dataFragment.imageOrientation.orientation);
					}
				}else{
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				// With no saved bundle, only the orientation is restored. billingReady comes from
				// the value onSaveInstanceState stored, and purchases are queried again if they
				// had not arrived.
				if (savedInstanceState != null){
					billingReady = savedInstanceState.getBoolean("PURCHASES_RETRIEVED", false);
					if(!billingReady){
						checkPurchases();
					}
					// If loading finished, the database is reopened; otherwise the launch view
					// returns and a new LoadTask starts with the same intent.
					if(DataFragment.isFilesLoaded()){
						openDatabase();
					} else{
						setContentView(R.layout.launch_view);
						if(!DataFragment.isFilesLoaded()){
							loadTask = new LoadTask(this);
							loadTask.execute(intent);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.brivorio_main, menu);
		return true;
	}

	@Override
	public void onDestroy(){
		if(dataFragment != null){
			SQLiteDatabase database = dataFragment.database;
			// Closed only when loading finished and the handle is still open, so a destroy during
			// loading leaves the database alone.
			if(DataFragment.isFilesLoaded() && database != null && database.isOpen()){
				database.close();
			}
		}
		// Locked on this, like the reload check in onResume, so cancelling the task and reopening
		// the database do not overlap; cancel(true) may interrupt a running task.
		synchronized(this){
			if(loadTask != null && !loadTask.isCancelled()){
				loadTask.cancel(true);
			}
		}
		// Cleared so the static field no longer holds this activity's fragment; the next onCreate
		// finds it again by tag.
		dataFragment = null;
		if(menuListener != null)
			menuListener.release();
		menuListener = null;
		if(removeAdsButton != null){
			removeAdsButton.setOnClickListener(null);
			removeAdsButton = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed here without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause(){
		resumed = false;
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		resumed = true;
		synchronized(this){
			if(reloadDatabase){
				// openDatabase clears reloadDatabase, so the reload happens once per request.
				openDatabase();
				LoadTask.showFirstScreen(this);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate so a recreated activity skips a new purchase query when the result
		// already arrived.
		savedInstanceState.putBoolean("PURCHASES_RETRIEVED", billingReady);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		Brivorio_main.hasFocus = hasFocus;
		// Gaining focus restarts detection on a camera screen, while losing focus only updates the
		// flag.
		if(hasFocus){
			android.app.Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
			if(f != null && f instanceof CameraScreen){
				((CameraScreen)f).startDetection();
			}
		}
	}
}
