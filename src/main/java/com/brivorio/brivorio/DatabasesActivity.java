/*
 * Shows a screen listing downloadable databases, one row per translation language plus a names
 * database and a Tatoeba database, and lets the user download, cancel or delete each one and
 * choose which translation dictionaries are selected. Each DatabaseInfo carries view tags that
 * locate its download, cancel, delete, progress and checkbox views anywhere under the databases
 * frame, so every UI update is a lookup by tag from that frame. onCreate inflates and tags one row
 * per database, then refreshDatabaseItem puts the row in one of three states (download offered,
 * download running, installed). That choice combines files on disk, a SharedPreferences flag and
 * the downloader's reported progress. Checkbox selections are loaded from preferences in onResume
 * and written back in onPause, keyed by each language's preference key.
 */
package com.brivorio.brivorio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.brivorio.auxiliaryActivities.AuxiliaryActivity;

import java.io.File;

import unnamed.DatabaseDownloader;
import unnamed.DatabaseExtras;
import unnamed.DatabaseInfo;
import unnamed.DatabaseManager;
import unnamed.DatabaseViewTags;
import unnamed.Databases;
import unnamed.Language;
import unnamed.LanguageEntry;
import unnamed.TranslationDatabaseInfo;
import unnamed.ViewNotFoundException;
import unnamed.ViewUtils;

public class DatabasesActivity extends AuxiliaryActivity {

    /**
     * Only builds a path inside the app cache directory; the file is neither checked nor created
     * here.
     */
    public static String getCacheFilePath(Context context, String fileName) {
        File cacheDir = context.getCacheDir();
        File cacheFile = new File(cacheDir, fileName);
        return cacheFile.getAbsolutePath();
    }

    /**
     * A new DatabaseInfo is built on every call, so callers never share one instance; its view
     * tags derive from the lower-cased localized name and the configured size in megabytes.
     */
    private static DatabaseInfo buildNameDatabaseInfo(Context context) {
        String name = context.getString(R.string.names_database);
        String description = context.getString(R.string.names_database_description);

        DatabaseViewTags viewTags = new DatabaseViewTags(context, description, name.toLowerCase(),
                context.getResources().getInteger(R.integer.name_database_size_in_mb), null);

        return new DatabaseInfo(viewTags,
                DatabaseInfo.nameDatabaseFiles(),
                "Name database downloaded",
                name,
                "Name.zip",
                DatabasesActivity.getCacheFilePath(context, "downloadCacheNam"),
                context.getString(R.string.names_downloaded_message, name.toLowerCase()), null);
    }

    /**
     * Checks every known database against disk and preferences. The results for the names and
     * Tatoeba databases are discarded; those two calls run only for the file cleanup that
     * isDatabaseDownloaded performs.
     */
    public static void refreshDatabaseStates(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean dictionaryDownloaded;

        isDatabaseDownloaded(sharedPref, context, buildNameDatabaseInfo(context));
        isDatabaseDownloaded(sharedPref, context, buildTatoebaDatabaseInfo(context));

        Language.registry();
        for (Language language : Language.translations()) {
            dictionaryDownloaded = isDatabaseDownloaded(sharedPref, context, new TranslationDatabaseInfo(context, language));
            // A translation that is missing or was just cleaned up loses its selection, so no
            // missing dictionary stays selected.
            if (!dictionaryDownloaded) {
                // Writes only when the stored selection is currently true, so an unchanged
                // preference is not rewritten.
                if (sharedPref.getBoolean(context.getString(language.preferenceKey), false)) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean(context.getString(language.preferenceKey), false);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Static so it can be used both from the startup check and from the delete dialog; files that
     * do not exist are skipped.
     */
    public static void deleteDatabaseFiles(File databaseDir, final DatabaseInfo info) {
        File dbFile;

        for (String fn : info.fileNames) {
            dbFile = new File(databaseDir, fn);
            if (dbFile.exists()) {
                dbFile.delete();
            }
        }
    }

    /**
     * The first view carrying the tag under the frame wins, so tags must be unique across all
     * rows; a tag with no matching view leaves the UI unchanged.
     */
    private void setTagViewVisibility(String tag, int viewMode) {
        View v = findViewById(R.id.databases_frame).findViewWithTag(tag);
        if (v != null) {
            v.setVisibility(viewMode);
        }
    }

    private void setTagViewClickListener(String tag, View.OnClickListener listener) {
        View v = findViewById(R.id.databases_frame).findViewWithTag(tag);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * These tags let later lookups from the databases frame reach this row's controls, so they
     * must be set before the row is refreshed.
     */
    private static void bindDatabaseViews(DatabaseViewTags resources, View itemFrame) {
        ViewUtils.setTag(itemFrame, R.id.database_dl, resources.downloadTag);
        ViewUtils.setTag(itemFrame, R.id.database_cancel, resources.cancelTag);
        ViewUtils.setTag(itemFrame, R.id.database_delete, resources.deleteTag);
        ViewUtils.setTag(itemFrame, R.id.database_progress, resources.progressTag);
        ViewUtils.setTag(itemFrame, R.id.database_description, resources.descriptionTag);
        ViewUtils.setText(itemFrame, R.id.database_description, resources.description);
    }

    private void addDatabaseElement(DatabaseInfo info, ViewGroup parent) {
        View layout;

        // Inflated without attaching so the row can be tagged first and then added explicitly.
        layout = getLayoutInflater().inflate(R.layout.database_auxiliary_element, parent, false);

        bindDatabaseViews(info.viewTags, layout);

        parent.addView(layout);

        // Runs after addView because refreshDatabaseItem searches from the databases frame, which
        // only finds attached rows.
        refreshDatabaseItem(info);
    }

    /**
     * Returns true only when every file in info.fileNames exists under the app's database path and
     * the preference flag at info.preferenceKey is true. Example with two files: one present gives
     * dictionaryExists false and atLeastOne true, so both are deleted and false is returned; both
     * present with the flag false are also deleted and false is returned; neither present deletes
     * nothing. With an empty file list dictionaryExists stays true and the flag alone decides.
     */
    private static boolean isDatabaseDownloaded(SharedPreferences sharedPref, Context context, DatabaseInfo info) {
        boolean dictionaryExists;
        boolean atLeastOne;

        dictionaryExists = true;
        atLeastOne = false;

        for (String fileName : info.fileNames) {
            File dbFile = context.getDatabasePath(fileName);
            boolean exists = dbFile != null && dbFile.exists();

            dictionaryExists = dictionaryExists && exists;
            atLeastOne = atLeastOne || exists;
        }

        // An incomplete set of files is removed
        if (dictionaryExists || atLeastOne) {
            // Together with the outer test this runs only for a partial set: some files present,
            // not all.
            if (!dictionaryExists) {
                File databaseDir = getDatabaseDirectory(context);
                deleteDatabaseFiles(databaseDir, info);
            }
        }

        if (!dictionaryExists) {
            return false;
        }

        if (sharedPref.getBoolean(info.preferenceKey, false)) {
            return true;
        }

        // Files present without the downloaded flag are removed as well
        deleteDatabaseFiles(getDatabaseDirectory(context), info);
        return false;
    }

    /**
     * The placeholder name is only used to find its parent directory; no such database is opened
     * or created here.
     */
    private static File getDatabaseDirectory(Context context) {
        File databaseDir = context.getDatabasePath("test.db");
        databaseDir = databaseDir.getParentFile();
        databaseDir = databaseDir.getAbsoluteFile();
        return databaseDir;
    }

    /**
     * Same shape as the names database, but with a versioned archive path and the TATOEBA extras
     * value.
     */
    private static DatabaseInfo buildTatoebaDatabaseInfo(Context context) {
        String name = context.getString(R.string.tatoeba_database);
        String description = context.getString(R.string.tatoeba_database_description);

        DatabaseViewTags viewTags = new DatabaseViewTags(context, description, name.toLowerCase(),
                context.getResources().getInteger(R.integer.tatoeba_database_size_in_mb), null);

        return new DatabaseInfo(viewTags,
                DatabaseInfo.tatoebaDatabaseFiles(),
                "Tatoeba database downloaded",
                name,
                "version_3.5/tatoeba.zip",
                DatabasesActivity.getCacheFilePath(context, "downloadCacheTat"),
                context.getString(R.string.names_downloaded_message, name.toLowerCase()), DatabaseExtras.TATOEBA);
    }

    /**
     * States are chosen in this order: no valid files and no running download shows the download
     * option; any running download shows cancel and progress, even if the files are valid;
     * otherwise the installed state is shown. Example: valid files with progress 40 show the
     * progress bar at 40.
     */
    private void refreshDatabaseItem(DatabaseInfo info) {
        File databaseDir;
        boolean databaseFiles;
        boolean pendingDownload;
        int downloadProgress;
        View layout;
        ProgressBar v;

        databaseDir = getDatabaseDirectory(getApplicationContext());
        databaseFiles = isDatabaseDownloaded(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()), this.getApplicationContext(), info);
        // Stays -1 when getProgress throws, which counts as no pending download.
        downloadProgress = -1;
        try {
            downloadProgress = DatabaseDownloader.getProgress(this.getApplicationContext(),
                    new File(info.cachePath), databaseDir, info);
        } catch (DatabaseDownloader.DownloadException e) {
        }

        pendingDownload = downloadProgress >= 0;

        if (!databaseFiles && !pendingDownload) {
            showDownloadOption(info);
        } else if (pendingDownload) {
            // The cancel listener is bound again on every refresh because it captures this
            // specific info.
            bindCancelButton(info);
            setTagViewVisibility(info.viewTags.cancelTag, View.VISIBLE);
            setTagViewVisibility(info.viewTags.downloadTag, View.INVISIBLE);
            layout = findViewById(R.id.databases_frame);
            v = (ProgressBar) layout.findViewWithTag(info.viewTags.progressTag);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
                v.setProgress(downloadProgress);
            }
        } else {
            showInstalledState(info);
        }
    }

    /**
     * Resets the row to its initial state with only the download button showing. It is
     * package-visible so ShowDownloadOptionRunnable can call it.
     */
    final void showDownloadOption(final DatabaseInfo info) {
        setTagViewVisibility(info.viewTags.downloadTag, View.VISIBLE);
        setTagViewVisibility(info.viewTags.progressTag, View.INVISIBLE);
        setTagViewVisibility(info.viewTags.cancelTag, View.INVISIBLE);
        setTagViewVisibility(info.viewTags.deleteTag, View.INVISIBLE);
        setTagViewVisibility(info.viewTags.checkboxTag, View.INVISIBLE);

        setTagViewClickListener(info.viewTags.downloadTag, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DatabasesActivity.this);

                builder.setMessage(info.viewTags.downloadMessage).setTitle(info.viewTags.downloadTitle);

                builder.setPositiveButton(R.string.download_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The row switches to progress and cancel only after startDownload
                            // returns; if it throws, the row keeps the download button and an
                            // error dialog is shown instead.
                            DatabaseDownloader.startDownload(getApplicationContext(), info, new File(info.cachePath), getDatabaseDirectory(getApplicationContext()));
                            view.setVisibility(View.INVISIBLE);
                            setTagViewVisibility(info.viewTags.progressTag, View.VISIBLE);
                            setTagViewVisibility(info.viewTags.cancelTag, View.VISIBLE);
                            bindCancelButton(info);
                        } catch (DatabaseDownloader.DownloadException e) {
                            showInfoDialog(R.string.download_error_title, R.string.download_error_message);
                        }
                    }
                });

                // An empty listener, so the dialog is simply dismissed without starting anything.
                builder.setNegativeButton(R.string.download_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * The download option is restored whether or not cancelDownload throws.
     */
    private void bindCancelButton(final DatabaseInfo info) {
        setTagViewClickListener(info.viewTags.cancelTag, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DatabaseDownloader.cancelDownload(getApplicationContext());
                } catch (DatabaseDownloader.DownloadException e) {
                }
                showDownloadOption(info);
            }
        });
    }

    @Override
    public final View getContentView() {
        return findViewById(R.id.databases_frame);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden controls take no space in an installed row.
     */
    public final void showInstalledState(final DatabaseInfo info) {
        DatabaseViewTags viewTags = info.viewTags;
        setTagViewVisibility(viewTags.downloadTag, View.GONE);
        setTagViewVisibility(viewTags.progressTag, View.GONE);
        setTagViewVisibility(viewTags.cancelTag, View.GONE);
        setTagViewVisibility(viewTags.deleteTag, View.VISIBLE);
        setTagViewVisibility(viewTags.checkboxTag, View.VISIBLE);

        View v = findViewById(R.id.databases_frame).findViewWithTag(info.viewTags.deleteTag);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DatabasesActivity.this);

                    builder.setMessage(info.viewTags.deleteMessage).setTitle(info.viewTags.deleteTitle);

                    builder.setPositiveButton(R.string.database_delete_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Open handles for these files are closed and removed from the
                                // manager's map before the files are deleted. If the manager is
                                // unavailable this step is skipped and deletion still goes ahead.
                                DatabaseManager databaseManager = Brivorio_main.getDatabaseManager();
                                for (String fileName : info.fileNames) {
                                    SQLiteDatabase db = databaseManager.openDatabases.remove(fileName);
                                    if (db != null) {
                                        db.close();
                                    }
                                }
                            } catch (Databases.UnavailableException e) {
                            }
                            File databaseDir = getDatabaseDirectory(DatabasesActivity.this.getApplicationContext());
                            deleteDatabaseFiles(databaseDir, info);

                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(DatabasesActivity.this.getApplicationContext());

                            SharedPreferences.Editor editor = sharedPref.edit();
                            // With the flag cleared, the refresh below finds the database not
                            // downloaded and shows the download option again.
                            editor.putBoolean(info.preferenceKey, false);
                            editor.apply();

                            refreshDatabaseItem(info);
                        }
                    });

                    builder.setNegativeButton(R.string.database_delete_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog dialog = builder.create();

                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.databases_layout);

        View viewRoot;
        String formattedTranslationName;
        ViewGroup translationListRoot;
        View layout;
        ViewGroup rootView;

        viewRoot = findViewById(R.id.databases_frame);

        Language.registry();
        // English uses the same checkbox_tag format that onPause and onResume use for their tag
        // lookups.
        formattedTranslationName = getString(R.string.checkbox_tag, Language.english().name);

        ViewUtils.setTag(viewRoot, R.id.english_database_icon, formattedTranslationName);
        ViewUtils.setText(viewRoot, R.id.language_flag_english, "\uD83C\uDDEC\uD83C\uDDE7");

        // Holding DatabaseDownloader.lock keeps this validation and row setup from interleaving
        // with other code that synchronizes on the same lock.
        synchronized (DatabaseDownloader.lock) {
            // A language deleted or left incomplete is no longer selected when onResume sets the
            // checkboxes.
            refreshDatabaseStates(getApplicationContext());
            try {
                translationListRoot = (ViewGroup) ViewUtils.findView(viewRoot, R.id.databases_tranlsation_list);
                Language.registry();
                for (Language language : Language.translations()) {
                    DatabaseInfo info = new TranslationDatabaseInfo(this, language);
                    layout = getLayoutInflater().inflate(R.layout.database_translation_element, translationListRoot, false);

                    if (layout != null) {
                        bindDatabaseViews(info.viewTags, layout);
                        // The checkbox tag exists only on translation rows; auxiliary rows have no
                        // checkbox.
                        ViewUtils.setTag(layout, R.id.language_checkbox, info.viewTags.checkboxTag);
                        ViewUtils.setText(layout, R.id.language_flag, language.flag);
                    }

                    translationListRoot.addView(layout);
                    // Refreshed only after addView, for the same reason as in addDatabaseElement.
                    refreshDatabaseItem(info);
                }
            } catch (ViewNotFoundException e) {
            }

            // This is a separate try, so a missing translation list does not stop the auxiliary
            // rows from being added.
            try {
                rootView = (ViewGroup) ViewUtils.findView(viewRoot, R.id.databases_auxiliary_list);
                addDatabaseElement(buildNameDatabaseInfo(getApplicationContext()), rootView);
                addDatabaseElement(buildTatoebaDatabaseInfo(getApplicationContext()), rootView);
            } catch (ViewNotFoundException e) {
            }
        }
    }

    /**
     * Stores each language's checkbox state under its preference key, committing them all with one
     * apply. An entry whose tag finds no CheckBox keeps its stored value.
     */
    @Override
    protected void onPause() {
        Context applicationContext = getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        SharedPreferences.Editor editor = sharedPref.edit();

        View viewRoot = findViewById(R.id.databases_frame);

        for (LanguageEntry trans : Language.registry().entries()) {
            View checkbox = viewRoot.findViewWithTag(getString(R.string.checkbox_tag, trans.name));
            if (checkbox instanceof CheckBox) {
                boolean checked = ((CheckBox) checkbox).isChecked();

                editor.putBoolean(getResources().getString(trans.preferenceKey), checked);
            }
        }

        editor.apply();

        super.onPause();
    }

    /**
     * Restores checkbox states, defaulting to unchecked. It installs the listener after
     * setChecked, so restoring a state does not trigger the check below; each resume replaces the
     * previous listener.
     */
    @Override
    protected void onResume() {
        Context applicationContext = getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        View viewRoot = findViewById(R.id.databases_frame);

        for (LanguageEntry trans : Language.registry().entries()) {
            String tag = getString(R.string.checkbox_tag, trans.name);

            View checkbox = viewRoot.findViewWithTag(tag);

            boolean checked = sharedPref.getBoolean(getResources().getString(trans.preferenceKey), false);
            if (checkbox != null) {
                if (checkbox instanceof CheckBox) {
                    final CheckBox castBox = ((CheckBox) checkbox);
                    castBox.setChecked(checked);

                    castBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The listener runs after the state has changed, so the box being
                            // cleared already reads unchecked in this scan. Example: only one box
                            // checked and the user clears it; the scan finds none checked, and the
                            // box is checked again.
                            if (!isChecked) {
                                View viewRoot = findViewById(R.id.databases_frame);
                                boolean uncheckable = true;
                                for (LanguageEntry trans : Language.registry().entries()) {
                                    View checkbox = viewRoot.findViewWithTag(getString(R.string.checkbox_tag, trans.name));

                                    if (checkbox instanceof CheckBox) {
                                        if (((CheckBox) checkbox).isChecked()) {
                                            uncheckable = false;
                                            break;
                                        }
                                    }
                                }

                                // At least one dictionary has to stay selected
                                if (uncheckable) {
                                    showInfoDialog(R.string.no_checkbox_popup_title, R.string.no_checkbox_popup_message);
                                    // Re-checking fires this listener with isChecked true, which
                                    // does nothing, so there is no loop.
                                    castBox.setChecked(true);
                                }
                            }
                        }
                    });
                }
            }
        }

        super.onResume();
    }
}
