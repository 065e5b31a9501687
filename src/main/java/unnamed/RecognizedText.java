/*
 * Wraps a mutable list of CharacterBox entries that the recognizer fills and callers read by
 * index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The characters found in an image, in reading order.
 */
public class RecognizedText {
	public List<CharacterBox> characters = new ArrayList<CharacterBox>();

	public int getCharacterCount() {
		return characters.size();
	}

	public CharacterBox getCharacter(int index) {
		return characters.get(index);
	}
}
