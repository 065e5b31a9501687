/*
 * Wraps one SQLiteDatabase read through rawQuery. open points it at the dictionary file in the
 * app's databases folder. lookup matches a text exactly against the kanji or kana column, and
 * characters gathers every code point those two columns use. The caller owns the handle and must
 * call close when done.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.brivorio.brivorio.Brivorio_main;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The Japanese-English dictionary dico.db. Table entries: kanji (the written form, null for a
 * kana-only word), kana, romaji, meaning.
 */
public class Dictionary {
	public static class DictionaryException extends Exception {
		public DictionaryException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private final SQLiteDatabase database;

	public Dictionary(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens the dictionary that the main activity put in the databases folder, read-only.
	 */
	public static Dictionary open(Context context) throws DictionaryException {
		// getDatabasePath only builds the path. A missing or unreadable file surfaces as the
		// SQLiteException below.
		String path = context.getDatabasePath(Brivorio_main.getDictionaryDbName()).getAbsolutePath();
		try {
			return new Dictionary(SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY));
		} catch (SQLiteException e) {
			throw new DictionaryException("No dictionary at " + path, e);
		}
	}

	/**
	 * The entries whose written form or kana reading is the text, in the dictionary's order.
	 */
	public Translation lookup(String text) {
		List<TranslationEntry> items = new ArrayList<TranslationEntry>();
		// Null and empty text give an empty Translation without a query, so callers never get
		// null.
		if (text == null || text.isEmpty()) {
			return new Translation(items);
		}
		// Only exact matches count: a text finds entries whose kanji or kana equals it, not ones
		// that start with it. ORDER BY _id keeps the file's order.
		Cursor cursor = database.rawQuery(
				"SELECT kanji, kana, romaji, meaning FROM entries WHERE kanji = ? OR kana = ? ORDER BY _id",
				new String[] { text, text });
		try {
			while (cursor.moveToNext()) {
				items.add(new TranslationEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3)));
			}
		} finally {
			cursor.close();
		}
		return new Translation(items);
	}

	/**
	 * Every character that the dictionary's written forms and readings use, each once.
	 */
	public List<String> characters() {
		Set<String> characters = new LinkedHashSet<String>();
		Cursor cursor = database.rawQuery("SELECT kanji, kana FROM entries ORDER BY _id", null);
		try {
			while (cursor.moveToNext()) {
				for (int column = 0; column < 2; column++) {
					String text = cursor.getString(column);
					if (text != null) {
						// Steps by code point, not by char, so a character stored as two chars
						// stays one string. The LinkedHashSet drops repeats and keeps the order in
						// which characters were first seen.
						for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
							characters.add(text.substring(i, text.offsetByCodePoints(i, 1)));
						}
					}
				}
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<String>(characters);
	}

	public void close() {
		database.close();
	}
}
