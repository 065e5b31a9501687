package com.brivorio.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brivorio.brivorio.R;

public class SingleCharacterView extends View {
	/*
	 * Prints the given string with such a text size that it maximizes the
	 * square the View will cover. Looks nicer for fonts.
	 */

	public int textSize;
	public Paint paint;
	public ColorStateList overlayColors;
	public String text = "";

	public SingleCharacterView(Context context) {
		super(context);
		paint = new Paint();
	}

	public SingleCharacterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs, context);
	}

	public SingleCharacterView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		loadAttributes(attrs, context);
	}

	public final void loadAttributes(AttributeSet attrs, Context context) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.kanjiViews, 0, 0);
		try {
			overlayColors = a
					.getColorStateList(R.styleable.kanjiViews_overlay_state_color);
		} finally {
			a.recycle();
		}

		paint = new Paint();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without overlay colors nothing is drawn at all. The context-only constructor never sets
		// them, so such a view stays blank.
		if (overlayColors == null)
			return;
		canvas.drawColor(0x00000000);
		// The view's drawable state is looked up; if the list has no match, the fixed fallback
		// color is drawn.
		paint.setColor(overlayColors.getColorForState(
				getDrawableState(), 0xffef3340));
		paint.setTextSize(textSize);
		// Drawing at baseline y = textSize keeps the glyph inside the square of side textSize set
		// by setText.
		canvas.drawText(text, 0, textSize, paint);
	}

	public void setSize(int textSize) {
		paint.setTextSize(textSize);
	}

	public void setText(String text) {
		this.text = text;
		// The square's side is the text width at the paint's current size; a width of 48 gives a
		// 48 x 48 view. Layout params must already exist, since they are edited in place.
		textSize = (int) paint.measureText(text);
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = params.height = textSize;
		setLayoutParams(params);

	}
}
