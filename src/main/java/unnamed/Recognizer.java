/*
 * Turns a grey image into ranked character candidates in four steps. recognizeCharacters
 * thresholds it, cut splits the ink along the line, normalize scales each piece into a SIZE x SIZE
 * grid, and rank orders the dictionary's characters by chamfer distance to each one's font
 * rendering. Renderings are drawn once into a static cache shared by all instances, and the
 * dictionary's character list is loaded once per instance. lookup queries the same dictionary and
 * falls back to piecewise lookups over the characters given to setCharacters.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

/**
 * Reads Japanese from a one-channel grey image with dark ink on a light background (pixels). The
 * image is binarized with Otsu's threshold and cut into characters along the writing direction;
 * each character, scaled to SIZE x SIZE, is compared with the dictionary's characters as the
 * system font draws them, and its candidates are those characters, most alike first.
 */
public class Recognizer {
	/** Side of the normalized character images. */
	static final int SIZE = 32;
	/** A character is at most this many line heights long along the line. */
	static final float MAX_LENGTH = 1.2f;
	private static final int CANDIDATES = 10, FONT_SIZE = 64, FONT_BITMAP = 96;
	/** The font's characters once normalized, shared by every recognizer. */
	private static final Map<String, Shape> fontShapes = new HashMap<String, Shape>();

	public Mat pixels;
	private final Dictionary dictionary;
	private boolean vertical = false;
	private List<CharacterBox> characters = new ArrayList<CharacterBox>();
	private List<String> fontCharacters = null;

	public Recognizer(SQLiteDatabase database) {
		dictionary = new Dictionary(database);
	}

	/**
	 * Vertical text is read top to bottom; its boxes are then given with x and y swapped.
	 */
	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	/**
	 * The recognized characters, whose selected candidates lookup may look up in pieces.
	 */
	public void setCharacters(List<CharacterBox> characters) {
		this.characters = characters;
	}

	/**
	 * One box per character of pixels, in reading order; none when the image holds no ink.
	 */
	public RecognizedText recognizeCharacters() {
		RecognizedText text = new RecognizedText();
		if (pixels == null || pixels.rows() == 0 || pixels.cols() == 0) {
			return text;
		}
		int rows = pixels.rows(), cols = pixels.cols();
		byte[] grey = new byte[rows * cols];
		// Copies the whole image row by row into grey, which assumes the 8-bit single-channel Mat
		// the class describes.
		pixels.get(0, 0, grey);
		int threshold = threshold(grey);
		if (threshold < 0) {
			return text;
		}
		// The line runs along x in the image as it is read, which is the transposed one when
		// vertical; characters are compared upright.
		int width = vertical ? rows : cols;
		// ink keeps the image's own layout for normalize; line is the array cut reads, transposed
		// when vertical.
		boolean[] ink = new boolean[grey.length], line = new boolean[grey.length];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				// The mask reads the byte unsigned; without it a pixel of 200 would read as -56
				// and count as ink.
				if ((grey[row * cols + col] & 0xff) <= threshold) {
					ink[row * cols + col] = true;
					line[vertical ? col * width + row : row * width + col] = true;
				}
			}
		}
		for (Rect bounds : cut(line, width)) {
			// Cut boxes are in line coordinates; for vertical text they are swapped back so
			// normalize reads the right pixels of ink, while the stored box keeps the swapped
			// form.
			Rect upright = vertical ? new Rect(bounds.top, bounds.left, bounds.bottom, bounds.right) : bounds;
			text.characters.add(new CharacterBox(bounds, rank(normalize(ink, cols, upright))));
		}
		return text;
	}

	/**
	 * Otsu's threshold (ink is at or below it), or -1 when the image has too little contrast to
	 * hold any ink.
	 */
	static int threshold(byte[] grey) {
		int[] histogram = new int[256];
		int min = 255, max = 0;
		double sum = 0;
		for (byte b : grey) {
			int v = b & 0xff;
			histogram[v]++;
			min = Math.min(min, v);
			max = Math.max(max, v);
			sum += v;
		}
		// E.g. an image whose pixels span only 100 to 150 has a range of 50, under 64, so it is
		// taken to hold no ink.
		if (max - min < 64) {
			return -1;
		}
		double sumBelow = 0, best = -1;
		long below = 0;
		int threshold = min;
		for (int t = min; t < max; t++) {
			below += histogram[t];
			sumBelow += (double) t * histogram[t];
			long above = grey.length - below;
			if (below == 0 || above == 0) {
				continue;
			}
			double difference = sumBelow / below - (sum - sumBelow) / above;
			// This is the between-class variance up to the constant factor n squared, which does
			// not move its maximum. For an image half 0 and half 255, below is half the pixels for
			// every t from 0 to 254; ties never replace the first best, so the threshold is 0.
			double between = (double) below * above * difference * difference;
			if (between > best) {
				best = between;
				threshold = t;
			}
		}
		return threshold;
	}

	/**
	 * Cuts a line of ink (width pixels a row, the line along x) at the gaps of its columns. Then,
	 * smallest gap first, two neighbouring pieces are joined while the joined piece is no longer
	 * than MAX_LENGTH times the line's height, so a character made of separate strokes stays
	 * whole. Each box is the ink's extent.
	 */
	static List<Rect> cut(boolean[] ink, int width) {
		int height = ink.length / width;
		int[] profile = new int[width];
		int top = height, bottom = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (ink[y * width + x]) {
					profile[x]++;
					top = Math.min(top, y);
					bottom = y;
				}
			}
		}
		List<Rect> pieces = new ArrayList<Rect>();
		for (int x = 0; x < width; x++) {
			if (profile[x] > 0) {
				// A piece starts at each inked column that follows an empty one, and its right
				// edge is pushed to one past the last inked column.
				if (x == 0 || profile[x - 1] == 0) {
					pieces.add(new Rect(x, 0, x, 0));
				}
				pieces.get(pieces.size() - 1).right = x + 1;
			}
		}
		float longest = MAX_LENGTH * (bottom - top + 1);
		while (true) {
			int join = -1, smallestGap = Integer.MAX_VALUE;
			for (int i = 0; i + 1 < pieces.size(); i++) {
				int gap = pieces.get(i + 1).left - pieces.get(i).right;
				if (pieces.get(i + 1).right - pieces.get(i).left <= longest && gap < smallestGap) {
					join = i;
					smallestGap = gap;
				}
			}
			if (join < 0) {
				break;
			}
			pieces.get(join).right = pieces.remove(join + 1).right;
		}
		for (Rect piece : pieces) {
			// Each piece becomes the tight box of its ink, which adds top and bottom; every piece
			// holds ink, so bounds never returns null here.
			piece.set(bounds(ink, width, piece.left, piece.right));
		}
		return pieces;
	}

	/**
	 * The extent of the ink between columns left and right, or null when there is none.
	 */
	private static Rect bounds(boolean[] ink, int width, int left, int right) {
		Rect bounds = null;
		for (int y = 0; y < ink.length / width; y++) {
			for (int x = left; x < right; x++) {
				if (ink[y * width + x]) {
					if (bounds == null) {
						bounds = new Rect(x, y, x + 1, y + 1);
					} else {
						bounds.union(x, y, x + 1, y + 1);
					}
				}
			}
		}
		return bounds;
	}

	/**
	 * The ink inside bounds, scaled so that its longer side spans SIZE cells and centred in
	 * SIZE x SIZE; the shorter side keeps the square root of its ratio to the longer one, so
	 * narrow and wide forms come nearer to each other while a flat stroke stays flat. A cell is
	 * ink when a quarter of the pixels it covers are.
	 */
	static Shape normalize(boolean[] ink, int width, Rect bounds) {
		int w = bounds.width(), h = bounds.height();
		// Example: ink 20 wide and 5 high gives ratio sqrt(5/20) = 0.5, cellX = 20/32 = 0.625 and
		// cellY = 5/16 = 0.3125, so the ink fills all 32 columns and 16 of the 32 rows.
		float ratio = (float) Math.sqrt(Math.min(w, h) / (float) Math.max(w, h));
		float cellX = w / (w >= h ? SIZE : SIZE * ratio), cellY = h / (h >= w ? SIZE : SIZE * ratio);
		// left and top move back by half the unused span so the ink is centred; in the example top
		// moves back (32 x 0.3125 - 5) / 2 = 2.5 pixels.
		float left = bounds.left - (SIZE * cellX - w) / 2f, top = bounds.top - (SIZE * cellY - h) / 2f;
		boolean[] shape = new boolean[SIZE * SIZE];
		for (int ty = 0; ty < SIZE; ty++) {
			int y0 = (int) Math.floor(top + ty * cellY);
			int y1 = Math.max(y0 + 1, (int) Math.ceil(top + (ty + 1) * cellY));
			for (int tx = 0; tx < SIZE; tx++) {
				int x0 = (int) Math.floor(left + tx * cellX);
				int x1 = Math.max(x0 + 1, (int) Math.ceil(left + (tx + 1) * cellX));
				int count = 0, total = 0;
				for (int y = y0; y < y1; y++) {
					for (int x = x0; x < x1; x++) {
						total++;
						// The contains test comes first, so pixels outside bounds, even at
						// negative coordinates, count toward total but never index ink.
						if (bounds.contains(x, y) && ink[y * width + x]) {
							count++;
						}
					}
				}
				shape[ty * SIZE + tx] = count > 0 && count * 4 >= total;
			}
		}
		return new Shape(shape);
	}

	/**
	 * The dictionary's characters, most alike to shape first.
	 */
	private CharacterList rank(Shape shape) {
		if (fontCharacters == null) {
			fontCharacters = dictionary.characters();
		}
		final Map<String, Float> distances = new HashMap<String, Float>();
		for (String character : fontCharacters) {
			Shape font = fontShape(character);
			// Characters the font draws nothing for have no shape and are left out of the
			// candidates.
			if (font != null) {
				distances.put(character, shape.distanceTo(font));
			}
		}
		List<String> candidates = new ArrayList<String>(distances.keySet());
		Collections.sort(candidates, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Float.compare(distances.get(a), distances.get(b));
			}
		});
		return new CharacterList(new ArrayList<String>(
				candidates.subList(0, Math.min(CANDIDATES, candidates.size()))));
	}

	/**
	 * The character as the system font draws it, normalized; null when nothing was drawn.
	 */
	static Shape fontShape(String character) {
		// Lookup, drawing and insertion all happen under the cache's lock, so two callers never
		// draw the same character at once.
		synchronized (fontShapes) {
			Shape shape = fontShapes.get(character);
			if (shape != null) {
				return shape;
			}
			Bitmap bitmap = Bitmap.createBitmap(FONT_BITMAP, FONT_BITMAP, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(FONT_SIZE);
			paint.setTextAlign(Paint.Align.CENTER);
			// Centred at x = 48 on a baseline at y = 72 of the 96-pixel square; the exact place
			// does not matter, since normalize crops to the ink's bounds.
			canvas.drawText(character, FONT_BITMAP / 2, FONT_BITMAP * 3 / 4, paint);
			int[] argb = new int[FONT_BITMAP * FONT_BITMAP];
			bitmap.getPixels(argb, 0, FONT_BITMAP, 0, 0, FONT_BITMAP, FONT_BITMAP);
			bitmap.recycle();
			boolean[] ink = new boolean[argb.length];
			for (int i = 0; i < argb.length; i++) {
				ink[i] = Color.red(argb[i]) < 128;
			}
			Rect bounds = bounds(ink, FONT_BITMAP, 0, FONT_BITMAP);
			// A character drawn with no ink is not cached, so it is drawn again on each request.
			if (bounds != null) {
				shape = normalize(ink, FONT_BITMAP, bounds);
				fontShapes.put(character, shape);
			}
			return shape;
		}
	}

	/**
	 * The dictionary's entries for text. When it has none and text is the recognized characters'
	 * (setCharacters), the entries for the longest runs of those characters that it holds, in
	 * reading order.
	 */
	public Translation lookup(String text) {
		Translation translation = dictionary.lookup(text);
		if (!translation.items.isEmpty() || characters.size() < 2 || !join(0, characters.size()).equals(text)) {
			return translation;
		}
		int start = 0;
		while (start < characters.size()) {
			int end = characters.size();
			Translation part = null;
			// Tries the longest run from start first. E.g. with characters A, B, C where only AB
			// and C have entries: ABC fails, AB is added, then C, and start reaches 3.
			for (; end > start; end--) {
				part = dictionary.lookup(join(start, end));
				if (!part.items.isEmpty()) {
					break;
				}
			}
			if (end > start) {
				translation.items.addAll(part.items);
				start = end;
			} else {
				start++;
			}
		}
		return translation;
	}

	private String join(int start, int end) {
		StringBuilder text = new StringBuilder();
		for (int i = start; i < end; i++) {
			text.append(characters.get(i).getText());
		}
		return text.toString();
	}

	/**
	 * A normalized character image with its chamfer (3-4) distance transform.
	 */
	static class Shape {
		final boolean[] ink;
		final int[] distance = new int[SIZE * SIZE];
		int count = 0;

		Shape(boolean[] ink) {
			this.ink = ink;
			for (int i = 0; i < ink.length; i++) {
				// 4096 stands above any chamfer distance reachable in a 32 x 32 grid, whose
				// largest is 4 x 31 = 124.
				distance[i] = ink[i] ? 0 : 1 << 12;
				count += ink[i] ? 1 : 0;
			}
			// The forward pass takes neighbours already visited above and to the left, and the
			// backward pass those below and to the right. Together they give each cell its chamfer
			// distance to the nearest ink, 3 per straight step and 4 per diagonal one.
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					relax(x, y, x - 1, y, 3);
					relax(x, y, x - 1, y - 1, 4);
					relax(x, y, x, y - 1, 3);
					relax(x, y, x + 1, y - 1, 4);
				}
			}
			for (int y = SIZE - 1; y >= 0; y--) {
				for (int x = SIZE - 1; x >= 0; x--) {
					relax(x, y, x + 1, y, 3);
					relax(x, y, x + 1, y + 1, 4);
					relax(x, y, x, y + 1, 3);
					relax(x, y, x - 1, y + 1, 4);
				}
			}
		}

		private void relax(int x, int y, int nx, int ny, int step) {
			if (nx >= 0 && ny >= 0 && nx < SIZE && ny < SIZE) {
				distance[y * SIZE + x] = Math.min(distance[y * SIZE + x], distance[ny * SIZE + nx] + step);
			}
		}

		/**
		 * Lower is more alike: the mean squared distance (in cells) from each one's ink to the
		 * other's, both ways.
		 */
		float distanceTo(Shape other) {
			return meanDistance(ink, count, other.distance) + meanDistance(other.ink, other.count, distance);
		}

		private static float meanDistance(boolean[] ink, int count, int[] distance) {
			long sum = 0;
			for (int i = 0; i < ink.length; i++) {
				if (ink[i]) {
					sum += distance[i] * distance[i];
				}
			}
			// Dividing by 9 turns squared chamfer units into squared cells, since a straight step
			// costs 3; max(1, count) keeps an empty shape from dividing by zero.
			return sum / (9f * Math.max(1, count));
		}
	}
}
