/*
 * An immutable bundle made for each query. TranslationFragment shows notFoundMessage only when
 * entries is empty, so the message is carried even when there are entries.
 */
package unnamed;

import java.util.List;

/**
 * What the translation screen shows for a query: its entries, or notFoundMessage when there are none.
 */
public class TranslationResult {
	public final String query;
	public final List<TranslationEntry> entries;
	public final String notFoundMessage;

	public TranslationResult(String query, List<TranslationEntry> entries, String notFoundMessage) {
		this.query = query;
		this.entries = entries;
		this.notFoundMessage = notFoundMessage;
	}
}
