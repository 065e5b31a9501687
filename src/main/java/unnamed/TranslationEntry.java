/*
 * Holds one dictionary entry together with its meaning split into display lines. A caller runs
 * layoutLines with its own Paint and width before reading lines, which stays empty until then. The
 * only constructor always leaves note null.
 */
package unnamed;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * One dictionary entry: the written form (mainText, null for a kana-only word), its kana reading
 * (altText), its romaji, and its meaning, which layoutLines wraps into lines.
 */
public class TranslationEntry {
	public final String mainText, altText, note;
	public final String romaji, meaning;
	public List<String> lines = new ArrayList<String>();

	public TranslationEntry(String mainText, String altText, String romaji, String meaning) {
		this.mainText = mainText;
		this.altText = altText;
		this.romaji = romaji;
		this.meaning = meaning;
		this.note = null;
	}

	/**
	 * The reading in romaji, shown beside the written form when kana are not asked for.
	 */
	public String getDisplayText() {
		return romaji;
	}

	/**
	 * Wraps the meaning at spaces into lines no wider than width; a word wider than width stands
	 * on a line of its own.
	 */
	public void layoutLines(Paint paint, int width) {
		// A new list is made on each call, so a second layout with another width replaces the
		// first instead of adding to it.
		lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : meaning.split(" ")) {
			// Example at width 100: if "to go" measures 60 and "to go out" measures 110, then "to
			// go" is stored as a line and "out" starts the next one.
			String candidate = line.length() == 0 ? word : line + " " + word;
			// The length check keeps a first word on its line even when that word alone is wider
			// than width.
			if (line.length() > 0 && paint.measureText(candidate) > width) {
				lines.add(line.toString());
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(candidate);
			}
		}
		// An empty meaning splits into a single empty word, so line stays empty and lines stays
		// empty as well.
		if (line.length() > 0) {
			lines.add(line.toString());
		}
	}
}
