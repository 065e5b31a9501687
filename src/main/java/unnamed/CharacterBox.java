/*
 * Pairs a character's rectangle in the image with its CharacterList, and getText reads that list's
 * selectedIndex.
 */
package unnamed;

import android.graphics.Rect;

/**
 * One recognized character: where it stands in the image and its candidates.
 */
public class CharacterBox {
	public Rect bounds;
	public CharacterList candidates;

	public CharacterBox(Rect bounds, CharacterList candidates) {
		this.bounds = bounds;
		this.candidates = candidates;
	}

	/**
	 * The selected candidate, or an empty text when there is none.
	 */
	public String getText() {
		int index = candidates.selectedIndex;
		// An index out of range, such as -1 or any index on an empty list, gives an empty string
		// instead of throwing.
		return index >= 0 && index < candidates.count() ? candidates.get(index) : "";
	}
}
