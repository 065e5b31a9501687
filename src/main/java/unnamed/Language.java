/*
 * Holds the fixed set of dictionary languages as static singletons and lists them through a
 * Registry with English ahead of the translations. Each language carries a flag string, a
 * selection-setting resource and a database size, and the private constructor means no others can
 * be made.
 */
package unnamed;

import com.brivorio.brivorio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dictionary languages: English is built in, each translation is a database to download.
 */
public class Language extends LanguageEntry {
	/**
	 * All languages, English first.
	 */
	public static class Registry {
		private final List<LanguageEntry> entries = new ArrayList<LanguageEntry>();

		Registry() {
			entries.add(ENGLISH);
			entries.addAll(TRANSLATIONS);
		}

		public List<LanguageEntry> entries() {
			return entries;
		}
	}

	private static final Language ENGLISH = new Language("English", "\uD83C\uDDEC\uD83C\uDDE7", R.string.english_selected, 0);
	private static final List<Language> TRANSLATIONS = Arrays.asList(
			new Language("French", "\uD83C\uDDEB\uD83C\uDDF7", R.string.french_selected, 9),
			new Language("German", "\uD83C\uDDE9\uD83C\uDDEA", R.string.german_selected, 8),
			new Language("Spanish", "\uD83C\uDDEA\uD83C\uDDF8", R.string.spanish_selected, 7),
			new Language("Russian", "\uD83C\uDDF7\uD83C\uDDFA", R.string.russian_selected, 10));
	/**
	 * Must stay after ENGLISH and TRANSLATIONS: static fields initialize in textual order, so a
	 * Registry built before them would add null and then fail on addAll of a null list.
	 */
	private static final Registry REGISTRY = new Registry();

	public final String flag;
	/**
	 * The size of the language's database, in MB.
	 */
	public final int sizeMb;

	private Language(String name, String flag, int preferenceKey, int sizeMb) {
		super(name, preferenceKey);
		this.flag = flag;
		this.sizeMb = sizeMb;
	}

	public static Registry registry() {
		return REGISTRY;
	}

	public static List<Language> translations() {
		return TRANSLATIONS;
	}

	public static Language english() {
		return ENGLISH;
	}
}
