/*
 * Wraps the given list as is, without copying it, and exposes a public selection index that starts
 * at the first candidate.
 */
package unnamed;

import java.util.List;

/**
 * The candidates for one recognized character, best first; selectedIndex is the chosen one.
 */
public class CharacterList {
	private final List<String> candidates;
	/**
	 * The index starts at 0 even for an empty list, so readers must check it against count(), as
	 * CharacterBox does.
	 */
	public int selectedIndex = 0;

	public CharacterList(List<String> candidates) {
		this.candidates = candidates;
	}

	public int count() {
		return candidates.size();
	}

	public String get(int index) {
		return candidates.get(index);
	}
}
