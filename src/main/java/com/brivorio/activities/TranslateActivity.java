package com.brivorio.activities;

import android.os.Bundle;
import android.view.View;

import com.brivorio.auxiliaryActivities.AuxiliaryActivity;
import com.brivorio.brivorio.Brivorio_main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.Dictionary;
import unnamed.TranslationResult;

/**
 * Base of the translation screen: the subclass builds the screen in initialize(), loading the
 * dictionary with loadDictionary(), and answers the screen's queries in lookup().
 */
public abstract class TranslateActivity extends AuxiliaryActivity {
	protected Dictionary dictionary;

	public abstract void initialize();

	public abstract TranslationResult lookup(String query);

	/**
	 * The view that the translation is shown in.
	 */
	public abstract View getContentContainer();

	/**
	 * Opens dico.db. When the main screen has never run, the bundled dictionary is put in the
	 * databases folder first (the main screen's LoadTask replaces it when its version changes).
	 */
	public void loadDictionary() throws Dictionary.DictionaryException {
		File file = getDatabasePath(Brivorio_main.getDictionaryDbName());
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				InputStream in = getAssets().open(Brivorio_main.getDictionaryDbName());
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
					in.close();
				}
			} catch (IOException e) {
				file.delete();
				throw new Dictionary.DictionaryException("Cannot copy the dictionary to " + file, e);
			}
		}
		dictionary = Dictionary.open(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}

	@Override
	protected void onDestroy() {
		if (dictionary != null) {
			dictionary.close();
		}
		super.onDestroy();
	}
}
