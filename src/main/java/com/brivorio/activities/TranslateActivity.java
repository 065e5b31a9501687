/*
 * Ties the translation screen's lifecycle to its dictionary. onCreate calls the subclass's
 * initialize after the base setup, and onDestroy closes whatever dictionary was opened.
 * loadDictionary copies the bundled database through LoadTask only when the file is missing, then
 * opens it with Dictionary.open, so an existing file is never overwritten here.
 */
package com.brivorio.activities;

import android.os.Bundle;

import com.brivorio.auxiliaryActivities.AuxiliaryActivity;
import com.brivorio.brivorio.Brivorio_main;

import java.io.File;
import java.io.IOException;

import unnamed.Dictionary;
import unnamed.LoadTask;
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
	 * Opens dico.db. When the main screen has never run, the bundled dictionary is put in the
	 * databases folder first (the main screen's LoadTask replaces it when its version changes).
	 */
	public void loadDictionary() throws Dictionary.DictionaryException {
		File file = getDatabasePath(Brivorio_main.getDictionaryDbName());
		if (!file.exists()) {
			try {
				LoadTask.copyDictionary(this);
			} catch (IOException e) {
				// A failed copy may leave part of a file behind. Deleting it makes the next call
				// copy again instead of opening an incomplete database.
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
		// The field is null when initialize never loaded a dictionary or when loading threw.
		if (dictionary != null) {
			dictionary.close();
		}
		super.onDestroy();
	}
}
