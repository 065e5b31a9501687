/*
 * Fills the info layout and puts the installed package's version name into the info_version text
 * through a format string resource.
 */
package com.brivorio.auxiliaryActivities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.brivorio.brivorio.R;

/**
 * The info screen (request 6): the app's version and how to use it.
 */
public class BrivorioInfo extends AuxiliaryActivityNonFloating {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
		String version;
		// If the package lookup throws, a question mark takes the version's place in the text.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "?";
		}
		((TextView) findViewById(R.id.info_version)).setText(getString(R.string.info_version, version));
	}
}
