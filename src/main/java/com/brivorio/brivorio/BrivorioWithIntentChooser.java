/*
 * Opens an image from the gallery, the camera or a chooser, according to the stored "default image
 * opener" value. It then turns the chooser's answer into the same request codes that the direct
 * paths use. loadPreferences reads the value, and it is read again after each chooser result;
 * getState, onImageResult and onImageCancelled are supplied by subclasses.
 */
package com.brivorio.brivorio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivorio.auxiliaryActivities.IntentChooserActivity;

import java.io.File;

import unnamed.DataState;

public abstract class BrivorioWithIntentChooser
	extends BrivorioWithAnalytics {
	private int defaultImageOpener;

	private void readImageOpenerPref(SharedPreferences sharedPreferences){
		// 2: ask with the chooser, 1: gallery, 0: camera
		defaultImageOpener = sharedPreferences.getInt("default image opener", 2);
	}

	protected abstract int getState();

	protected SharedPreferences loadPreferences(){
		SharedPreferences sharedPreferences = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		readImageOpenerPref(sharedPreferences);
		return sharedPreferences;
	}

	protected abstract void onImageResult(int requestCode, int resultCode, Intent data);

	public final void openImage(){
		// In camera state the current fragment is refreshed before another activity covers it.
		// Values other than 0, 1 and 2 start nothing.
		if(defaultImageOpener == 2){
			if(getState() == DataState.CAMERA){
				refreshCurrentFragment();
			}
			startActivityForResult(new Intent(this,
					IntentChooserActivity.class), 10);
		}else if(defaultImageOpener == 1){
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		}else if(defaultImageOpener == 0){
			if(getState() == DataState.CAMERA){
				refreshCurrentFragment();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File imageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(intent, 8);
		}
	}

	protected abstract void onImageCancelled();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Chooser result 3 means cancelled and 2 means camera, passed on as request 8; any other
		// code is passed on as gallery request 1. As a result, onImageResult gets the same codes
		// as from the direct paths.
		if(requestCode == 10){
			if(resultCode == 3){
				onImageCancelled();
			}else {
				if(resultCode == 2){
					onImageResult(8, RESULT_OK, data);
				}else{
					onImageResult(1, RESULT_OK, data);
				}
				// Re-read after each chooser result so the next openImage uses whatever value is
				// now stored.
				readImageOpenerPref(getSharedPreferences("preferences", Activity.MODE_PRIVATE));
			}
		} else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
