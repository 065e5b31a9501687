/*
 * Draws test characters as black lines on white bitmaps and converts each page as the recognizer
 * expects, RGBA to grey and then a Gaussian blur with sigma 2. The Recognizer under test is built
 * on the dictionary database in src/main/assets. The stroke tables scale from a 100-unit square to
 * any drawn size: page starts a fresh bitmap, draw adds strokes and read hands the result to the
 * recognizer. The tests check how a line is cut into character boxes, horizontally and vertically,
 * which candidate ranks first, and how lookups combine the set characters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The recognizer's rules: where it cuts a line into characters, how it ranks candidates, and how
 * it looks a recognized text up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizerTest {
	// Strokes of a character in a 100 x 100 square: polylines x0, y0, x1, y1, ... (the draw
	// screen's test draws the first five too).
	static final float[][] TEN = { { 0, 45, 100, 45 }, { 50, 0, 50, 100 } };
	static final float[][] HITO = { { 45, 0, 40, 45, 0, 100 }, { 42, 40, 100, 100 } };
	static final float[][] KUCHI = { { 10, 15, 10, 95 }, { 10, 15, 90, 15, 90, 95 }, { 10, 92, 90, 92 } };
	static final float[][] NICHI = { { 20, 0, 20, 100 }, { 20, 0, 80, 0, 80, 100 }, { 20, 50, 80, 50 },
			{ 20, 97, 80, 97 } };
	static final float[][] HON = { { 0, 25, 100, 25 }, { 50, 0, 50, 100 }, { 48, 30, 5, 80 },
			{ 52, 30, 95, 80 }, { 25, 75, 75, 75 } };
	private static final float[][] KAWA = { { 10, 0, 10, 100 }, { 50, 10, 50, 90 }, { 90, 0, 90, 100 } };
	private static final float[][] NI = { { 15, 20, 85, 20 }, { 0, 80, 100, 80 } };
	private static final float[][] SAN = { { 10, 10, 90, 10 }, { 20, 50, 80, 50 }, { 0, 90, 100, 90 } };
	private static final float[][] TA = { { 10, 0, 10, 100 }, { 10, 0, 90, 0, 90, 100 }, { 10, 50, 90, 50 },
			{ 50, 0, 50, 100 }, { 10, 97, 90, 97 } };
	private static final float[][] OO = { { 0, 35, 100, 35 }, { 50, 0, 50, 45, 0, 100 }, { 50, 45, 100, 100 } };

	private SQLiteDatabase database;
	/**
	 * Rebuilt before each test, so setVertical or setCharacters in one test never reaches another.
	 */
	private Recognizer recognizer;
	private Canvas canvas;
	private Bitmap bitmap;

	@Before
	public void openDictionary() {
		// The relative path requires the module folder as working directory; read-only, so no test
		// can change the dictionary.
		database = SQLiteDatabase.openDatabase(new File("src/main/assets/dico.db").getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READONLY);
		recognizer = new Recognizer(database);
	}

	@After
	public void closeDictionary() {
		// Each @Before opens a new connection, so each is closed after its test.
		database.close();
	}

	private void page(int width, int height) {
		// Replaces both bitmap and canvas, so earlier drawings are gone and the next draw starts
		// on a blank white page.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
	}

	private void draw(float left, float top, float size, float[][] strokes) {
		Paint paint = new Paint();
		// The default paint colour is black, so strokes come out black and 8 px wide on the white
		// page.
		paint.setStrokeWidth(8);
		paint.setStyle(Paint.Style.STROKE);
		for (float[] s : strokes) {
			// Each pair of consecutive points is one segment, so a polyline of n points gives n -
			// 1 lines. HITO's first stroke, drawn at left 20, top 60, size 170, runs from (96.5,
			// 60) to (88, 136.5) and then on to (20, 230).
			for (int i = 0; i + 3 < s.length; i += 2) {
				canvas.drawLine(left + s[i] * size / 100, top + s[i + 1] * size / 100, left + s[i + 2] * size / 100,
						top + s[i + 3] * size / 100, paint);
			}
		}
	}

	/** Reads the page as DrawView hands it over: grey, blurred. */
	private RecognizedText read() {
		Mat rgba = new Mat(), grey = new Mat(), blurred = new Mat();
		Utils.bitmapToMat(bitmap, rgba);
		Imgproc.cvtColor(rgba, grey, Imgproc.COLOR_RGBA2GRAY, 1);
		// In the blur used here, sigma 2 gives a kernel radius of ceil(3 x 2) = 6 pixels, and
		// border type 1 repeats the edge pixels.
		Imgproc.GaussianBlur(grey, blurred, 2.0, 1);
		// recognizeCharacters reads pixels, so it must be set first; each read replaces it with
		// the current page.
		recognizer.pixels = blurred;
		return recognizer.recognizeCharacters();
	}

	@Test
	public void cutsTheLineIntoCharactersAlongTheWritingDirection() {
		page(400, 300);
		// A blank page yields no characters.
		assertEquals(0, read().getCharacterCount());

		// Strokes that stand apart but fit in one line height make one character.
		draw(100, 50, 200, KAWA);
		// KAWA at left 100, size 200 has strokes at x 120, 200 and 280, all within one line
		// height, and still gives a single box.
		RecognizedText text = read();
		assertEquals(1, text.getCharacterCount());
		assertEquals("川", text.getCharacter(0).getText());

		page(400, 300);
		// HITO spans x 20 to 190 and KUCHI spans x 235 to 355, leaving a 45-pixel gap; the boxes
		// must come out left to right without overlapping.
		draw(20, 60, 170, HITO);
		draw(220, 80, 150, KUCHI);
		text = read();
		assertEquals(2, text.getCharacterCount());
		assertEquals("人口", text.getCharacter(0).getText() + text.getCharacter(1).getText());
		assertTrue(text.getCharacter(0).bounds.right <= text.getCharacter(1).bounds.left);

		// Vertical: read top to bottom, boxes with x and y swapped.
		recognizer.setVertical(true);
		// The vertical setting holds for the rest of this test.
		page(300, 400);
		draw(60, 120, 160, NI);
		text = read();
		assertEquals(1, text.getCharacterCount());
		assertEquals("二", text.getCharacter(0).getText());
		page(300, 400);
		// NICHI covers x 124 to 226 and y 10 to 180; HON below covers y 210 to 380, so the gap
		// lies along y, the writing direction.
		draw(90, 10, 170, NICHI);
		draw(70, 210, 170, HON);
		text = read();
		assertEquals(2, text.getCharacterCount());
		assertEquals("日本", text.getCharacter(0).getText() + text.getCharacter(1).getText());
		Rect nichi = text.getCharacter(0).bounds;
		// With x and y swapped, left and right hold NICHI's vertical extent (10 to 180, plus
		// stroke width) and top and bottom its horizontal extent (124 to 226), which these bounds
		// bracket.
		assertTrue(nichi.left < 15 && nichi.right < 200 && nichi.top > 90 && nichi.bottom < 270);
	}

	@Test
	public void ranksTheDrawnCharacterFirstAmongLookAlikes() {
		// drawn[i] must match character i of expected; each glyph is drawn 160 px wide at (40, 40)
		// on a 240 x 240 page, so it spans 40 to 200 on both axes.
		float[][][] drawn = { TEN, HITO, KUCHI, NICHI, HON, KAWA, NI, SAN, TA, OO };
		String expected = "十人口日本川二三田大";
		for (int i = 0; i < drawn.length; i++) {
			page(240, 240);
			draw(40, 40, 160, drawn[i]);
			CharacterList candidates = read().getCharacter(0).candidates;
			assertEquals(expected.substring(i, i + 1), candidates.get(0));
			// Exactly ten candidates per character, whatever the glyph.
			assertEquals(10, candidates.count());
		}
	}

	@Test
	public void looksUpTheWordOrElseItsLongestKnownPieces() {
		// Works without any setCharacters call, straight from the text.
		assertEquals("Japan", recognizer.lookup("日本").items.get(0).meaning);
		List<CharacterBox> boxes = new ArrayList<CharacterBox>();
		for (String character : new String[] { "日", "本", "人", "川", "学" }) {
			// The boxes need no position here: each gets an empty Rect and a single candidate.
			boxes.add(new CharacterBox(new Rect(), new CharacterList(Arrays.asList(character))));
		}
		recognizer.setCharacters(boxes);
		List<TranslationEntry> items = recognizer.lookup("日本人川学").items;
		// From the left, 日本人 covers the first three characters and 川 the fourth; 学 adds no entry,
		// so there are two items.
		assertEquals(2, items.size());
		assertEquals("日本人", items.get(0).mainText);
		assertEquals("川", items.get(1).mainText);
		assertEquals(0, recognizer.lookup("学人").items.size());
	}
}
