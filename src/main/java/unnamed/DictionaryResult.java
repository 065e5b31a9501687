/*
 * Adapts a Translation to TranslationResult by handing over its items list. A null translation
 * becomes a new empty list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The dictionary's translation of a query; a null translation (no dictionary) has no entries.
 */
public class DictionaryResult extends TranslationResult {
	public DictionaryResult(String query, Translation translation, String notFoundMessage) {
		super(query, translation == null ? new ArrayList<TranslationEntry>() : translation.items, notFoundMessage);
	}
}
