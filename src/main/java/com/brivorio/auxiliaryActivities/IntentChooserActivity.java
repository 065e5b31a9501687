/*
 * Works as a relay in two steps. onClick starts the gallery pick or the camera capture for a
 * result, and onActivityResult turns that answer into this activity's own result and finishes. The
 * gallery path passes the pick's intent back, while the camera path returns no data because the
 * picture goes to the file given as EXTRA_OUTPUT. The remember box is read only when a picture
 * came back, so a cancelled attempt never changes the saved opener.
 */
package com.brivorio.auxiliaryActivities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import com.brivorio.brivorio.R;

import java.io.File;

/**
 * Asks where the picture comes from, the gallery (request 1) or the camera application (request
 * 8, which writes temp.jpg in external storage), and may remember the answer as the "default
 * image opener" setting (1 gallery, 0 camera) once a picture comes back. Its result: 3 when
 * cancelled, 2 for the camera, RESULT_OK with the gallery's data for the gallery.
 */
public class IntentChooserActivity extends FloatingActivity implements View.OnClickListener {
	private CheckBox remember;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.intent_chooser);
		// Back, or a touch outside the dialog, cancels
		setResult(3);
		remember = (CheckBox) findViewById(R.id.chooser_remember);
		findViewById(R.id.chooser_gallery).setOnClickListener(this);
		findViewById(R.id.chooser_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click on a button other than the gallery one takes the camera path.
		boolean gallery = v.getId() == R.id.chooser_gallery;
		if (gallery) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app is told to write the picture to this file instead of returning it in
			// its result intent.
			File imageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(intent, 8);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// commit writes the setting synchronously, so it is stored before finish() runs.
		if (resultCode == RESULT_OK && remember.isChecked()) {
			getSharedPreferences("preferences", Activity.MODE_PRIVATE).edit()
					.putInt("default image opener", requestCode == 8 ? 0 : 1).commit();
		}
		// Any result other than OK from the camera or the gallery, a user cancel included, becomes
		// 3 for the caller.
		if (resultCode != RESULT_OK) {
			setResult(3);
		} else if (requestCode == 8) {
			setResult(2);
		} else {
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
