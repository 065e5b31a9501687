/*
 * Wraps a list of TranslationEntry. The no-argument constructor starts with a new empty ArrayList,
 * so a Translation made that way never has null items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary's entries for one looked-up text; empty when it has none.
 */
public class Translation {
	public final List<TranslationEntry> items;

	public Translation(List<TranslationEntry> items) {
		this.items = items;
	}

	public Translation() {
		this(new ArrayList<TranslationEntry>());
	}
}
