package com.brivorio.brivorio;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.brivorio.activities.TranslateActivity;

import unnamed.AppSetup;
import unnamed.DictionaryResult;
import unnamed.Dictionary;
import unnamed.TranslationResult;
import unnamed.TranslationFragment;

/**
 * Translator screen that shows its result in a TranslationFragment built from the launching
 * intent.
 */
public class TranslateActivityBrivorio extends TranslateActivity {

    @Override
    public TranslationResult lookup(String query) {
        // Without a dictionary (it failed to load), every query yields the not-found result.
        return new DictionaryResult(query, dictionary == null ? null : dictionary.lookup(query), "No translation found in dictionary");
    }

    @Override
    public SharedPreferences.OnSharedPreferenceChangeListener getPreferenceChangeListener() {
        // No preference changes are observed by this activity.
        return null;
    }

    @Override
    public View getContentView() {
        return findViewById(R.id.fragment_container);
    }

    @Override
    public void initialize() {
        AppSetup.applyPreferences(this);
        // A failed dictionary load is ignored; the layout is still set, and lookup then finds
        // nothing.
        try {
            loadDictionary();
        } catch (Dictionary.DictionaryException e) {
            // do nothing
        }
        setContentView(R.layout.translator_layout);

        // Only add the fragment if the container is still empty.
        if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) {

            // Extract the query from the intent used to launch this activity.
            Intent intent = getIntent();
            // Null when the intent carries no EXTRA_TEXT; the fragment then receives a null query.
            String query = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Create a TranslationFragment with the query as argument, and add it to the fragment container.
            Fragment frag = new TranslationFragment();
            Bundle args = new Bundle();
            args.putString("query", query);
            frag.setArguments(args);
            // commit() is asynchronous, so the fragment is attached after this method returns.
            getFragmentManager().beginTransaction().add(R.id.fragment_container, frag).commit();
        }
    }
}
