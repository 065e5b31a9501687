/*
 * Builds the reading view, the translation pop-up, the orientation button and a Recognizer over
 * the retained dictionary database. Subclasses hold a grey picture and call read when the cursor
 * is placed. read finds the line of text at the cursor by scanning for ink along and across the
 * reading direction, then cuts that zone out and has the recognizer read its characters. It shows
 * their boxes and places the looked-up entries beside the zone.
 */
package unnamed;

import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.R;
import com.brivorio.popups.TranslationView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Base of the screens that read text in a picture: the reading view with its cursor, the
 * orientation button and the translation pop-up. The zone next to the cursor is cut from the
 * picture's grey pixels and read by the Recognizer. resultPending is set while an image request
 * is out and cleared when its result arrives.
 */
public abstract class ImageFragment extends Fragment implements View.OnClickListener {
	/** Least difference between ink and paper for a zone to hold text. */
	private static final int CONTRAST = 48;
	public boolean resultPending;
	ReadingView readingView;
	Recognizer recognizer;
	FrameLayout resultLayout;
	TranslationView translationView;
	Button orientationButton;
	/**
	 * When false, lines run left to right; when true, they run top to bottom. pixel swaps the
	 * coordinates to match.
	 */
	boolean vertical;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.image_screen, container, false);
		readingView = (ReadingView) root.findViewById(R.id.reading_view);
		readingView.screen = this;
		resultLayout = (FrameLayout) root.findViewById(R.id.image_result);
		translationView = (TranslationView) root.findViewById(R.id.image_translation);
		translationView.setCopyListener(new CopyListener(translationView));
		orientationButton = (Button) root.findViewById(R.id.image_orientation);
		orientationButton.setOnClickListener(this);
		orientationButton.setText(Brivorio_main.horizontalLabel);
		recognizer = new Recognizer(Brivorio_main.getDataFragment().database);
		return root;
	}

	/**
	 * The orientation button: switches between horizontal and vertical reading and reads the
	 * zone again along the new direction.
	 */
	@Override
	public void onClick(View v) {
		vertical = !vertical;
		recognizer.setVertical(vertical);
		orientationButton.setText(vertical ? Brivorio_main.verticalLabel : Brivorio_main.horizontalLabel);
		clear();
		if (readingView.cursorPlaced) {
			onCursorPlaced();
		}
	}

	/**
	 * Told by the reading view when the user lets go of the cursor.
	 */
	abstract void onCursorPlaced();

	@Override
	public void onDestroyView() {
		translationView.setCopyListener(null);
		super.onDestroyView();
	}

	void clear() {
		readingView.clearResult();
		hidePopup();
	}

	private void hidePopup() {
		translationView.notifyCopyListener();
		resultLayout.setVisibility(View.INVISIBLE);
	}

	private int pixel(byte[] grey, int width, int across, int along) {
		// across and along are y and x in horizontal reading, and x and y in vertical reading. The
		// & 0xff turns the signed byte into 0 to 255.
		return grey[vertical ? along * width + across : across * width + along] & 0xff;
	}

	/**
	 * Whether the part of the picture from across a0 to a1 and along l0 to l1 holds a pixel
	 * darker than threshold.
	 */
	private boolean ink(byte[] grey, int width, int a0, int a1, int l0, int l1, int threshold) {
		for (int a = a0; a <= a1; a++) {
			for (int l = l0; l <= l1; l++) {
				if (pixel(grey, width, a, l) < threshold) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the zone next to the cursor in a grey picture of width x height, one byte a pixel.
	 * The zone is the line of text through the cursor: from the cursor (or the start of the
	 * character it is on) along the reading direction to the last ink before a gap wider than
	 * the line, and across it as far as the ink goes.
	 */
	void read(byte[] grey, int width, int height) {
		float[] cursor = readingView.cursorInPicture();
		int across = vertical ? width : height, along = vertical ? height : width;
		// cursorInPicture gives x then y. In horizontal reading, ca is therefore the y and cl the
		// x.
		int ca = (int) cursor[vertical ? 0 : 1], cl = (int) cursor[vertical ? 1 : 0];
		// A cursor outside the picture clears any old result and reads nothing.
		if (ca < 0 || ca >= across || cl < 0 || cl >= along) {
			clear();
			return;
		}
		// unit is the cursor's size in picture pixels, at least 4. For example, a 40-pixel cursor
		// at scale 2 gives 20, so lines up to 160 thick are sought and 640 pixels along are
		// sampled.
		int unit = Math.max(4, (int) (Brivorio_main.getSizes().cursorSize / readingView.getScale()));
		int maxThickness = Math.min(across, 8 * unit);
		int end = Math.min(along - 1, cl + 4 * maxThickness);
		int min = 255, max = 0;
		for (int a = Math.max(0, ca - maxThickness / 2); a < Math.min(across, ca + maxThickness / 2); a++) {
			for (int l = cl; l <= end; l++) {
				min = Math.min(min, pixel(grey, width, a, l));
				max = Math.max(max, pixel(grey, width, a, l));
			}
		}
		// The threshold sits halfway between the darkest and lightest samples; for example, 30 and
		// 220 give 125.
		int threshold = (min + max) / 2;
		int a0 = Math.max(0, ca - unit / 2), a1 = Math.min(across - 1, ca + unit / 2), l0 = cl, l1 = end;
		// Text counts as found only when the sample has enough contrast and ink lies along the
		// cursor's own row ahead of it. Otherwise the zone stays a unit-wide strip and nothing is
		// recognized.
		boolean found = max - min >= CONTRAST && ink(grey, width, ca, ca, cl, end, threshold);
		if (found) {
			a0 = a1 = ca;
			// Grows across one row at a time while the next row has ink, up to maxThickness; this
			// gives the line's thickness.
			while (a0 > 0 && a1 - a0 < maxThickness && ink(grey, width, a0 - 1, a0 - 1, cl, end, threshold)) {
				a0--;
			}
			while (a1 < across - 1 && a1 - a0 < maxThickness && ink(grey, width, a1 + 1, a1 + 1, cl, end, threshold)) {
				a1++;
			}
			int thickness = a1 - a0 + 1;
			// Steps back against the reading direction, by at most one thickness, to reach the
			// start of the character under the cursor.
			while (l0 > 0 && cl - l0 < thickness && ink(grey, width, a0, a1, l0 - 1, l0 - 1, threshold)) {
				l0--;
			}
			l1 = -1;
			// Keeps the last ink and stops once a gap longer than the thickness follows it. l1
			// starts at -1, so the scan cannot stop before the first ink. For example, thickness
			// 20 with ink ending at 300 scans up to 320.
			for (int l = l0; l < along && (l1 < 0 || l - l1 <= thickness); l++) {
				if (ink(grey, width, a0, a1, l, l, threshold)) {
					l1 = l;
				}
			}
			// Pads by an eighth of the thickness, at least 2 pixels, so strokes on the edges stay
			// inside the zone.
			int pad = Math.max(2, thickness / 8);
			a0 = Math.max(0, a0 - pad);
			a1 = Math.min(across - 1, a1 + pad);
			l0 = Math.max(0, l0 - pad);
			l1 = Math.min(along - 1, l1 + pad);
		}
		// Converts back to picture x and y. Rect's right and bottom are exclusive, hence the +1.
		Rect zone = vertical ? new Rect(a0, l0, a1 + 1, l1 + 1) : new Rect(l0, a0, l1 + 1, a1 + 1);
		List<Rect> boxes = new ArrayList<Rect>();
		RecognizedText result = null;
		StringBuilder text = new StringBuilder();
		if (found) {
			byte[] bytes = new byte[zone.width() * zone.height()];
			for (int y = 0; y < zone.height(); y++) {
				// Copies the zone row by row, since its rows are not contiguous in grey.
				System.arraycopy(grey, (zone.top + y) * width + zone.left, bytes, y * zone.width(), zone.width());
			}
			Mat pixels = new Mat(zone.height(), zone.width(), CvType.CV_8UC1);
			pixels.put(0, 0, bytes);
			recognizer.pixels = pixels;
			result = recognizer.recognizeCharacters();
			recognizer.pixels = null;
			Mat.n_release(pixels.nativeObj);
			for (CharacterBox character : result.characters) {
				Rect r = character.bounds;
				// In vertical reading, each bound's x and y are swapped before it is moved by the
				// zone's corner.
				Rect box = vertical ? new Rect(r.top, r.left, r.bottom, r.right) : new Rect(r);
				box.offset(zone.left, zone.top);
				boxes.add(box);
				text.append(character.getText());
			}
		}
		readingView.showResult(zone, boxes);
		// No boxes also covers found being false, so result is non-null past this point.
		if (boxes.isEmpty()) {
			hidePopup();
			return;
		}
		recognizer.setCharacters(result.characters);
		showPopup(recognizer.lookup(text.toString()).items);
	}

	/**
	 * Lays the entries out beside the zone: below or above it in horizontal reading, left or
	 * right of it in vertical reading, on the side with more room.
	 */
	private void showPopup(List items) {
		if (items.isEmpty()) {
			hidePopup();
			return;
		}
		RectF zone = readingView.getZone();
		float margin = Brivorio_main.popUpMargin;
		int viewWidth = readingView.getWidth(), viewHeight = readingView.getHeight();
		int padding = resultLayout.getPaddingLeft() + resultLayout.getPaddingRight();
		// after puts the pop-up below the zone in horizontal reading, or right of it in vertical
		// reading. It is chosen when that side has more room.
		boolean after = vertical ? viewWidth - zone.right > zone.left : viewHeight - zone.bottom > zone.top;
		int width, room;
		if (vertical) {
			width = (int) ((after ? viewWidth - zone.right : zone.left) - 2 * margin);
			room = (int) (viewHeight - 2 * margin);
		} else {
			width = (int) (viewWidth - 2 * margin);
			room = (int) ((after ? viewHeight - zone.bottom : zone.top) - 2 * margin);
		}
		// The height is what the laid-out items need, capped by the room on the chosen side; for
		// example, 500 needed with 300 of room gives 300.
		int height = Math.min(room, translationView.layoutItems(items, width - padding) + padding);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) resultLayout.getLayoutParams();
		params.width = width;
		params.height = height;
		resultLayout.setLayoutParams(params);
		translationView.setParHeight(height - padding);
		if (vertical) {
			resultLayout.setX(after ? zone.right + margin : margin);
			resultLayout.setY(margin);
		} else {
			resultLayout.setX(margin);
			// Above the zone, the pop-up's bottom ends one margin above the zone's top.
			resultLayout.setY(after ? zone.bottom + margin : zone.top - margin - height);
		}
		resultLayout.setVisibility(View.VISIBLE);
	}
}
