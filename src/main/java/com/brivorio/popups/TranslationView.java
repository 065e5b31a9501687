/*
 * Custom view that draws a list of translation entries, each a heading row, an optional note row
 * and wrapped lines, and lets the user pan it and long-press an entry. layoutItems must run first:
 * it stores the entries, wraps their lines and sizes the layout params. draw then walks the same
 * per-entry heights to place baselines and the highlight. Touches go through the gesture detector:
 * scrolling moves the view by translation within bounds, and a long press selects the entry under
 * the finger and posts a copy popup via the copy listener, whose access is guarded by this view's
 * lock.
 */
package com.brivorio.popups;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

import unnamed.CopyListener;
import unnamed.CopyPopupRunnable;
import unnamed.TranslationEntry;
import com.brivorio.brivorio.R;

public class TranslationView extends View implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private float itemTextSize;
	private int itemTextColor;
	private float firstTextSize;
	private float secondTextSize;
	/**
	 * Larger of the first and second text sizes; it is the height of every heading row in layout,
	 * drawing and hit testing.
	 */
	private float maxTextSize;
	private float thirdTextSize;
	private int firstTextColor;
	private int secondTextColor;
	private int thirdTextColor;
	private int backgroundColor;
	private float margin;
	private float horizontalSpacing;
	private float padding;
	private Paint firstPaint;
	private Paint secondPaint;
	private Paint thirdPaint;
	private Paint itemPaint;
	/**
	 * Fills the selected entry's band; its colour comes from the highlightColor attribute.
	 */
	private Paint highlightPaint;
	private List<TranslationEntry> items;
	/**
	 * Width passed to layoutItems; onScroll uses it as the visible width when bounding horizontal
	 * panning.
	 */
	private int viewWidth;
	/**
	 * Visible height used to bound vertical panning; it stays 0 until setParHeight is called.
	 */
	private int parHeight;
	/**
	 * Finger position at onDown in view coordinates, the reference point for onScroll.
	 */
	private float touchDownX, touchDownY;
	private GestureDetector gestureDetector;
	private CopyListener copyListener;
	
	/**
	 * Static, so it switches every instance. When false, the heading shows mainText (or altText if
	 * that is null) followed by getDisplayText(); when true, it shows mainText followed by
	 * altText.
	 */
	public static boolean reversed = false;

	private TranslationEntry selectedItem;
	
	/**
	 * Builds the paints from sizes and colours already read, so it must run after the attributes
	 * are loaded. It also starts with an empty entry list, so draw has nothing to draw before
	 * layoutItems.
	 */
	private void initPaints(Context context) {
		gestureDetector = new GestureDetector(context, this);
		firstPaint = new Paint();
		firstPaint.setTextSize(firstTextSize);
		firstPaint.setColor(firstTextColor);
		secondPaint = new Paint();
		secondPaint.setTextSize(secondTextSize);
		secondPaint.setColor(secondTextColor);
		itemPaint = new Paint();
		itemPaint.setTextSize(itemTextSize);
		itemPaint.setColor(itemTextColor);
		thirdPaint = new Paint();		
		thirdPaint.setTextSize(thirdTextSize);
		thirdPaint.setColor(thirdTextColor);
		highlightPaint = new Paint();
		highlightPaint.setColor(backgroundColor);
		items = new LinkedList<TranslationEntry>();
		setOnTouchListener(this);
		selectedItem = null;
	}
	
	private void readAttributes(AttributeSet attrs, Context context) {
		// Every attribute defaults to 0, and the single-argument constructor skips this method,
		// leaving all sizes and colours at 0.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.kanjiViews, 0, 0);
		try {
			this.firstTextSize = a.getDimension(R.styleable.kanjiViews_firstTextSize, 0);
			this.secondTextSize = a.getDimension(R.styleable.kanjiViews_secondTextSize, 0);
			this.itemTextSize = a.getDimension(R.styleable.kanjiViews_itemTextSize, 0);
			this.thirdTextSize = a.getDimension(R.styleable.kanjiViews_thirdTextSize, 0);
			this.firstTextColor = a.getInt(R.styleable.kanjiViews_firstTextColor, 0);
			this.secondTextColor = a.getInt(R.styleable.kanjiViews_secondTextColor, 0);
			this.itemTextColor = a.getInt(R.styleable.kanjiViews_itemTextColor, 0);	
			this.thirdTextColor = a.getInt(R.styleable.kanjiViews_thirdTextColor, 0);
			this.backgroundColor = a.getInt(R.styleable.kanjiViews_highlightColor, 0);
			this.margin = a.getDimension(R.styleable.kanjiViews_margin, 0);
			this.horizontalSpacing = a.getDimension(R.styleable.kanjiViews_horizontalSpacing, 0);
			this.padding = a.getDimension(R.styleable.kanjiViews_padding, 0);
			this.maxTextSize = (firstTextSize > secondTextSize) ? firstTextSize : secondTextSize;
		} finally {
			a.recycle();
		}	
		initPaints(context);
	}
	
	public TranslationView(Context context) {
		super(context);
		initPaints(context);
	}
	
	public TranslationView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    readAttributes(attrs, context);
	}
	
	public TranslationView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    readAttributes(attrs, context);
	}
	
	/**
	 * lays out all entries without drawing them, to calculate sizes and set the sizes of layoutParams
	 * @return the final height of the translationView
	 */
	public final int layoutItems(List<TranslationEntry> items, int preferredWidth) {
		// Width is the widest heading or note row plus both margins, never less than
		// preferredWidth. Height sums padding + maxTextSize per heading, padding + thirdTextSize
		// per note and itemTextSize + padding per wrapped line, plus both margins. With margin 8,
		// padding 4, maxTextSize 20, thirdTextSize 14, itemTextSize 16 and one entry with a note
		// and two lines, that is 24 + 18 + 40 + 16 = 98.
		int maxWidth = 0;
		int maxHeight = 0;
		Rect rect = new Rect();
		// The view must already have layout params, since they are written below without a null
		// check.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// Panning offsets are reset because the content is replaced.
		this.setTranslationX(0);
		this.setTranslationY(0);
		viewWidth = preferredWidth;
		this.items = items;
		
		for (TranslationEntry item : this.items) {
			// Lines are wrapped to the width inside both margins before item.lines is counted
			// below.
			item.layoutLines(itemPaint, (int) (preferredWidth - 2*margin));
			String first;
			String second;
			String third;
				
			first = item.mainText;
			second = item.altText;
			third = item.note;
			
			// Mirrors the text choice made in draw so the measured width matches what is drawn.
			if (!reversed) {
				first = (first == null) ? second : first;
				second = item.getDisplayText();
			}
			
			int currentWidth = 0;
			float viewHeightIncrease = 0;
	
			if (first != null) {
				firstPaint.getTextBounds(first, 0, first.length(), rect);
				int drawnWidth = (int) (rect.width() + horizontalSpacing);
				secondPaint.getTextBounds(second, 0, second.length(), rect);
				currentWidth = drawnWidth + rect.width();
				viewHeightIncrease = maxTextSize;
			} else {
				secondPaint.getTextBounds(second, 0, second.length(), rect);
				currentWidth = (int) (rect.width() + horizontalSpacing);
				viewHeightIncrease = maxTextSize;
			}
	
			maxWidth = (maxWidth > currentWidth) ? maxWidth : currentWidth;
			maxHeight += padding + viewHeightIncrease;
	
			if (third != null) {
				thirdPaint.getTextBounds(third, 0, third.length(), rect);
				maxHeight += padding + thirdTextSize;
				currentWidth = (int) (rect.width() + horizontalSpacing);
				maxWidth = (maxWidth > currentWidth) ? maxWidth : currentWidth;
			}
			maxHeight += item.lines.size() * (itemTextSize + padding);

			
		}

		maxWidth += 2*margin;
		int width = (maxWidth > preferredWidth) ? maxWidth : preferredWidth;
		int height = (int) (maxHeight + 2*margin);
		layoutParams.height = height;
		layoutParams.width = width;
		setLayoutParams(layoutParams);
		return height;
	}
	
	/**
	 * Dismisses the popup under the same lock that setCopyListener uses to swap the listener.
	 */
	public final void notifyCopyListener() {
		synchronized(this) {
			if (copyListener != null)
				copyListener.dismiss();
		}
	}
	
	/**
	 * Drops the highlight and requests a redraw; any popup stays until it is dismissed separately.
	 */
	public final void clearSelection() {
		selectedItem = null;
		this.invalidate();
	}
	
	/**
	 * Each row advances currentHeight by padding plus its text size and draws at that baseline.
	 * These are the same sums as in layoutItems, so rows land inside the height it set.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		String mainText;
		String first;
		String second;
		String third;
		
		int currentHeight = 0;
		Rect rect = new Rect();
		
		for (TranslationEntry item : this.items) {
			// The highlight spans the full width from this entry's top to its bottom, both shifted
			// down by half the padding. It is drawn before the entry's text so the text stays on
			// top.
			if (selectedItem == item) {
				float bottom;
				bottom = padding + maxTextSize + currentHeight;
				if (item.note != null)
					bottom += padding + thirdTextSize;
				bottom += item.lines.size() * (itemTextSize + padding);
				canvas.drawRect(0, currentHeight + padding/2, getWidth(), bottom + padding/2, highlightPaint);
			}
			mainText = item.mainText;
			first = item.altText;
			third = item.note;
			
			int fontHorizontalShiftFirst = 0;
			
			if (!reversed) {
				first = (mainText == null) ? first : mainText;
				second = item.getDisplayText();
			} else { 
				second = first;
				first = mainText;
			}
			
			if (first != null) {
				firstPaint.getTextBounds(first, 0, first.length(), rect);
				// The second text starts after the first plus horizontalSpacing; a first text that
				// measures zero width adds no spacing.
				fontHorizontalShiftFirst = (rect.width() == 0) ? 0 : (int) (rect.width() + horizontalSpacing);
				currentHeight += padding + maxTextSize;
				canvas.drawText(first, margin, currentHeight, firstPaint);
			} else {
				currentHeight += padding + maxTextSize;
			}
			
			canvas.drawText(second, fontHorizontalShiftFirst + margin, currentHeight, secondPaint);
			
			if (third != null) {
				currentHeight += padding + thirdTextSize;				
				canvas.drawText(third, margin, currentHeight, thirdPaint);
			} 
			
			for (String line : item.lines) {
				currentHeight += padding + itemTextSize;				
				canvas.drawText(line, margin, currentHeight, itemPaint);	
			}
		}
	}

	/**
	 * Any touch clears the selection and dismisses the popup. Returning true lets the detector
	 * receive the rest of the gesture, which scrolling and long press depend on.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		synchronized (this) {
			selectedItem = null;
			if (copyListener != null)
				copyListener.dismiss();
		}
		invalidate();
		touchDownX = e.getX();
		touchDownY = e.getY();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Walks the entries with the same per-entry heights as layoutItems, keeping the previous
	 * bottom in currentHeight[0] and the running bottom in currentHeight[1]. It selects the first
	 * entry whose bottom lies below the touch. With entry heights 42 and 60, a touch at y = 50
	 * selects the second entry, with top 42 and bottom 102. A touch below all entries selects
	 * nothing and posts no popup.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator()) {
			vibrator.vibrate(100);
		}
		float y = e.getY();
		float currentHeight[] = {0,0};
		for (TranslationEntry item : this.items) {
			currentHeight[1] += padding + maxTextSize;
			if (item.note != null)
				currentHeight[1] += padding + thirdTextSize;
			currentHeight[1] += item.lines.size() * (itemTextSize + padding);
			if (y < currentHeight[1]) {
				selectedItem = item;
				this.invalidate();
				break;
			}
			currentHeight[0] = currentHeight[1];
		}
		// The listener is read once into a local so a concurrent setCopyListener cannot swap it
		// between the null check and the post.
		CopyListener listener = copyListener;
		if (selectedItem != null && listener != null) {
			// Top and bottom are shifted by the vertical translation to give the band's position
			// in the parent rather than in the view.
			float top = currentHeight[0] + this.getTranslationY();
			float bottom = this.getTranslationY() + currentHeight[1];
			// show the copy popup for the selected entry on the listener's handler
			synchronized (listener) {
				if (listener.handler != null) {
					listener.handler.post(new CopyPopupRunnable(listener, selectedItem.mainText, selectedItem.altText,
							top, bottom));
				}
			}
		}
	}

	/**
	 * Moves the view by the finger's offset from its touch-down point, then bounds the translation
	 * on each axis between (visible size - view size) and 0. With viewWidth 300 and a 500-wide
	 * view, X stays within -200 to 0. When the view is narrower than viewWidth, the lower bound is
	 * positive and the second check pins X at 0.
	 */
	@Override
	public boolean onScroll(MotionEvent start, MotionEvent e, float distanceX,
			float distanceY) {
		float dxFinger = touchDownX - e.getX();
		float dyFinger = touchDownY - e.getY();
		float newX = getTranslationX() - dxFinger;
		float newY = getTranslationY() - dyFinger;
		newX = (newX > (viewWidth - getWidth())) ? newX : viewWidth - getWidth();
		newX = (newX < 0) ? newX : 0;
		newY = (newY > (parHeight - getHeight())) ? newY : parHeight - getHeight();
		newY = (newY < 0) ? newY : 0;
		setTranslationX(newX);
		setTranslationY(newY);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// nothing to do here
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// All touches are handed to the gesture detector, whose result decides whether the view
		// consumes them.
		return gestureDetector.onTouchEvent(e);
	}
	
	/**
	 * Clearing to null releases the current listener first; replacing it with another listener
	 * does not release the old one. The lock matches the one taken in onDown and
	 * notifyCopyListener.
	 */
	public void setCopyListener(CopyListener listener) {
		synchronized (this) {
			if (listener == null && copyListener != null) {
				copyListener.release();
			}
			copyListener = listener;
		}
	}
		
	/**
	 * Sets the visible height that onScroll uses as the vertical panning bound.
	 */
	public void setParHeight(int height) {
		parHeight = height;
	}	
		
}
