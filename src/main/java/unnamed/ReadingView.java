/*
 * Draws the reading cursor over a picture, with the zone and character boxes its screen reports.
 * Each touch moves the cursor and calls the ImageFragment in screen: clear while dragging and
 * onCursorPlaced on release, so screen must be set before the first touch. toView and its inverse
 * toPicture are rebuilt when the picture or view size changes; showResult maps picture to view and
 * cursorInPicture maps back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivorio.brivorio.Brivorio_main;

import java.util.ArrayList;
import java.util.List;

/**
 * The image screens' surface: the picture (drawn here for the gallery, under this view for the
 * camera), the cursor that the user drags at the cursor offset from the finger, the zone read
 * next to it and the boxes of the characters found there. Marks are kept in view coordinates;
 * the picture has its own, mapped by toView.
 */
public class ReadingView extends View implements View.OnTouchListener {
	ImageFragment screen;
	/** The cursor waits at the start of the middle line until the user moves it. */
	boolean cursorAtStart;
	boolean cursorPlaced, dragging;
	private boolean fit;
	private float cursorX, cursorY;
	private Bitmap bitmap;
	private int pictureWidth, pictureHeight;
	private final Matrix toView = new Matrix(), toPicture = new Matrix();
	private RectF zone;
	private final List<RectF> boxes = new ArrayList<RectF>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public ReadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		setOnTouchListener(this);
	}

	/**
	 * The picture is width x height; fit keeps its proportions, centred, else it is stretched
	 * over the view as the camera's preview is. bitmap, when given, is drawn.
	 */
	void setPicture(Bitmap bitmap, int width, int height, boolean fit) {
		this.bitmap = bitmap;
		this.fit = fit;
		if (width != pictureWidth || height != pictureHeight) {
			pictureWidth = width;
			pictureHeight = height;
			updateMatrix();
		}
		invalidate();
	}

	private void updateMatrix() {
		// Before layout the view width is zero, and with no picture size the mapping would be
		// singular; onSizeChanged calls this again once the view has a size.
		if (pictureWidth == 0 || getWidth() == 0) {
			return;
		}
		RectF view = new RectF(0, 0, getWidth(), getHeight());
		toView.setRectToRect(new RectF(0, 0, pictureWidth, pictureHeight), view,
				fit ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
		toView.invert(toPicture);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
		if (cursorAtStart && !cursorPlaced) {
			// For an 800 x 600 view the waiting cursor goes to (100, 300), an eighth of the way
			// across and halfway down.
			placeCursor(w / 8f, h / 2f);
		}
	}

	/**
	 * Puts the cursor at x, y in the view.
	 */
	void placeCursor(float x, float y) {
		cursorX = x;
		cursorY = y;
		cursorPlaced = true;
		invalidate();
	}

	float[] cursorInPicture() {
		float[] point = {cursorX, cursorY};
		// With fit, a point in the margin around the centred picture maps outside 0..width or
		// 0..height of the picture.
		toPicture.mapPoints(point);
		return point;
	}

	/**
	 * View pixels per picture pixel.
	 */
	float getScale() {
		// With fit both axes share one scale, so this is that factor; e.g. a 1000 x 800 picture
		// fitted into a 500 x 500 view gives 0.5.
		return toView.mapRadius(1f);
	}

	/**
	 * Shows the zone and the boxes, given in the picture's coordinates.
	 */
	void showResult(Rect zoneInPicture, List<Rect> boxesInPicture) {
		// Converted to view coordinates at once, so onDraw draws the marks with no matrix.
		zone = new RectF(zoneInPicture);
		toView.mapRect(zone);
		boxes.clear();
		for (Rect box : boxesInPicture) {
			RectF rect = new RectF(box);
			toView.mapRect(rect);
			boxes.add(rect);
		}
		invalidate();
	}

	void clearResult() {
		zone = null;
		boxes.clear();
		invalidate();
	}

	RectF getZone() {
		return zone;
	}

	List<RectF> getBoxes() {
		return boxes;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		SizeScheme sizes = Brivorio_main.getSizes();
		int action = event.getActionMasked();
		cursorX = event.getX() + sizes.cursorOffsetX;
		cursorY = event.getY() + sizes.cursorOffsetY;
		cursorPlaced = true;
		// Only down and move count as dragging; up, cancel and any other action end the drag and
		// hand the final position to the screen.
		dragging = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		if (dragging) {
			screen.clear();
		} else {
			invalidate();
			screen.onCursorPlaced();
		}
		// Consuming every event, including down, is what keeps move and up events coming to this
		// view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ColorScheme colors = Brivorio_main.getColors();
		SizeScheme sizes = Brivorio_main.getSizes();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, toView, paint);
		}
		if (zone != null) {
			paint.setColor(colors.zone);
			paint.setStrokeWidth(sizes.zoneLineWidth);
			canvas.drawRect(zone, paint);
		}
		paint.setColor(colors.box);
		paint.setStrokeWidth(sizes.boxLineWidth);
		for (RectF box : boxes) {
			canvas.drawRect(box, paint);
		}
		if (cursorPlaced) {
			paint.setColor(dragging ? colors.cursorDragging : colors.cursor);
			paint.setStrokeWidth(sizes.focusLineWidth);
			// The cursor is a circle of diameter cursorSize crossed by a horizontal and a vertical
			// line of the same length.
			float radius = sizes.cursorSize / 2;
			canvas.drawCircle(cursorX, cursorY, radius, paint);
			canvas.drawLine(cursorX - radius, cursorY, cursorX + radius, cursorY, paint);
			canvas.drawLine(cursorX, cursorY - radius, cursorX, cursorY + radius, paint);
		}
	}
}
