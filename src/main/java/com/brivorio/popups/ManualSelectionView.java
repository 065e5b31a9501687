/*
 * Draws a CharacterList as one row or column of cells, each kanjiSize pixels long, and draws the
 * entry at selectedIndex with a second paint. Attributes supply the size, both colors and the
 * orientation, and initPaints builds the paints from them and installs the touch listener.
 * onMeasure sizes the view to count times kanjiSize along the axis and kanjiSize across it, or to
 * zero when there is no list. A short tap divides the touch coordinate by kanjiSize, writes the
 * result to the list's selectedIndex and redraws. setCharacters only stores the list.
 */
package com.brivorio.popups;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import unnamed.CharacterList;
import com.brivorio.brivorio.R;

public class ManualSelectionView extends View {

	public float kanjiSize;
	public Paint paint;
	public Paint selectedPaint;
	public CharacterList characters;
	public int kanjiColor, selectedColor;
    /**
     * This is true until the first measure, and onLayout recomputes the layout params only while
     * it is still set.
     */
    public boolean sizeDirty = true;
    public boolean horizontal;
	
	public ManualSelectionView(Context context) {
		super(context);
		initPaints();
	}

	public ManualSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs, context);
	}

	public ManualSelectionView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		loadAttributes(attrs, context);
	}

	public static CharacterList getCharacters(ManualSelectionView view) {
		return view.characters;
	}

	public static boolean isHorizontal(ManualSelectionView view) {
		return view.horizontal;
	}

	/**
	 * The paints copy kanjiSize and the colors as they are at call time, so loadAttributes fills
	 * those first; the one-argument constructor leaves them at 0. This also resets characters to
	 * null.
	 */
	public final void initPaints() {
		paint = new Paint();
		paint.setTextSize(kanjiSize);
		paint.setColor(kanjiColor);
		selectedPaint = new Paint();
		selectedPaint.setTextSize(kanjiSize);
		selectedPaint.setColor(selectedColor);
		characters = null;
		setOnTouchListener(new SelectionTouchListener());
	}
	
	public final void loadAttributes(AttributeSet attrs, Context context) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.kanjiViews, 0, 0);
		try {
			kanjiSize = a.getDimension(R.styleable.kanjiViews_kanjiSize, 0);
			// Colors are read as raw ARGB ints, and the default 0 is fully transparent.
			kanjiColor = a.getInt(R.styleable.kanjiViews_kanjiColor, 0);
			selectedColor = a.getInt(R.styleable.kanjiViews_selectedColor, 0);
			horizontal = a.getBoolean(R.styleable.kanjiViews_horizontal, false);
		} finally {
			a.recycle();
		}
		initPaints();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (characters != null) {
			for (int i = 0; i < characters.count(); ++i) {
				float x, y;
				// In horizontal mode cell i starts at x equal to i times kanjiSize, with its
				// baseline at the bottom of the view. In vertical mode the baseline is at (i+1)
				// times kanjiSize, so with a size of 40 entry 2 is drawn at y 120.
				if (horizontal) {
					x = kanjiSize * i;
					y = getHeight();
				} else {
					x = 0;
					y = kanjiSize * (i+1);
				}
				if (i == characters.selectedIndex) {
					canvas.drawText(characters.get(i), x, y, selectedPaint);
				} else {
					canvas.drawText(characters.get(i), x, y, paint);					
				}
			}
		}
	}

    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom) {
        if (sizeDirty) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (horizontal) {
            	layoutParams.height = (int)kanjiSize;
            	layoutParams.width = (int)(characters.count() * kanjiSize);
            } else {
            	layoutParams.width = (int)kanjiSize;
            	layoutParams.height = (int)(characters.count() * kanjiSize);
            }
            setLayoutParams(layoutParams);
            sizeDirty = false;
        }
    }

    @Override
    public void onMeasure(int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // For example, 5 characters in vertical mode with a size of 40 give a width of 40 and a
        // height of 200.
        if (characters != null) {
            if (horizontal) {
            	layoutParams.height = (int)kanjiSize;
            	layoutParams.width = (int)(characters.count() * kanjiSize);
            } else {
            	layoutParams.width = (int)kanjiSize;
            	layoutParams.height = (int)(characters.count() * kanjiSize);
            }
      } else {
         	layoutParams.width = 0;
         	layoutParams.height = 0; 
         }
         setLayoutParams(layoutParams);
        
        sizeDirty = false;
        // The incoming measure specs are ignored, and the size comes only from the list.
        setMeasuredDimension(layoutParams.width, layoutParams.height);
    }
	
	// maximum press duration in nanoseconds that still counts as a tap
	public static long clickTimeout = 200000000L;
	/**
	 * A press is timed from ACTION_DOWN, and an ACTION_UP less than 200 ms later counts as a tap.
	 * DOWN must return true for UP to arrive. With no list every event returns false and passes
	 * through.
	 */
	private class SelectionTouchListener implements OnTouchListener {

		public long lastDownTime;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (characters != null) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					lastDownTime = System.nanoTime();
					return true;
				} else if (action == MotionEvent.ACTION_UP) {
					// A longer press still consumes the UP event but leaves the selection
					// unchanged.
					if (System.nanoTime() - lastDownTime < clickTimeout) {
		                // each character occupies kanjiSize pixels along the layout axis
		                if (horizontal) {
		                	// For example, with kanjiSize 40, a tap at x 95 gives index 2.
		                	characters.selectedIndex = (int) (event.getX() / kanjiSize);
		                } else {
		                	characters.selectedIndex = (int) (event.getY() / kanjiSize);	
		                }
		                v.invalidate();
					}
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * No layout or redraw is requested here, so a new list appears only after the next measure and
	 * draw pass.
	 */
	public void setCharacters(CharacterList characters) {
		this.characters = characters;
	}
}
