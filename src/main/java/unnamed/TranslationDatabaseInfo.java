/*
 * Derives every name a language's database needs from language.name and passes them to
 * DatabaseInfo. These are the lower-cased name for the view tag and the file, name plus " database
 * downloaded" as the stored flag, name plus ".zip" as the archive, and a cache file named
 * "downloadCache" plus the name. For French the cache is downloadCacheFrench.
 */
package unnamed;

import android.content.Context;

import com.brivorio.brivorio.DatabasesActivity;
import com.brivorio.brivorio.R;

/**
 * The database of one translation language, e.g. French: dico_french.db from French.zip.
 */
public class TranslationDatabaseInfo extends DatabaseInfo {
	public TranslationDatabaseInfo(Context context, Language language) {
		super(new DatabaseViewTags(context, context.getString(R.string.translation_database_description, language.name),
						language.name.toLowerCase(), language.sizeMb, language.name),
				new String[] { "dico_" + language.name.toLowerCase() + ".db" },
				language.name + " database downloaded",
				language.name,
				language.name + ".zip",
				DatabasesActivity.getCacheFilePath(context, "downloadCache" + language.name),
				context.getString(R.string.names_downloaded_message, language.name.toLowerCase()), null);
	}
}
