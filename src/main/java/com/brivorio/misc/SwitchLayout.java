/*
 * Builds a row of selectable buttons from the semicolon-separated texts attribute and keeps the
 * selected index in which, starting with the first button selected. Every button shares the single
 * click listener made with this layout. setWhich moves the selected state from the old button to
 * the new one, while the static helpers read or store the index without touching buttons, or hand
 * out the list. The one-argument constructor skips loadAttributes, so buttons and clickListener
 * stay null there.
 */
package com.brivorio.misc;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import com.brivorio.brivorio.R;
import unnamed.SwitchClickListener;

public class SwitchLayout extends LinearLayout {
	public List<Button> buttons;
	public int which;
	public float textSize;

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public SwitchLayout(Context context) {
		super(context);
	}

	public SwitchLayout(Context context, AttributeSet set, int style) {
		super(context, set, style);
		loadAttributes(context, set);
	}

	public final void loadAttributes(Context context, AttributeSet attrs) {
		Resources res = context.getResources();
		Resources.Theme theme = context.getTheme();
		TypedArray a = theme.obtainStyledAttributes(attrs,
				R.styleable.switchLayout, 0, 0);
		// which starts at 0 to match the first button, which is the one marked selected below.
		which = 0;
		clickListener = new SwitchClickListener(this);
		try {
			// The size is read in pixels and applied with COMPLEX_UNIT_PX, so the button does not
			// scale it a second time.
			textSize = a.getDimensionPixelSize(R.styleable.switchLayout_textSize, 0);
			String texts = a.getString(R.styleable.switchLayout_texts);
			if (texts != null) {
				// For example "A;B;C" gives three buttons with indices 0 to 2; String.split drops
				// trailing empty strings, so "A;B;" gives only two.
				String[] labels = texts.split(";");
				buttons = new LinkedList<Button>();
				for(int i = 0; i < labels.length; ++i) {
					Button b = new Button(context);
					if (i == 0) {
						b.setSelected(true);
					} else {
						b.setSelected(false);
					}
					this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					b.setText(labels[i]);
					b.setTextColor(res.getColorStateList(R.color.switch_text_color_selector));
					b.setBackground(res.getDrawable(R.drawable.switch_background_selector));
					b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					b.setOnClickListener(clickListener);
					this.addView(b);
					buttons.add(b);
				}
			} else {
				// Without the texts attribute a single selected placeholder button is added, so
				// buttons holds at least one entry after loading.
				buttons = new LinkedList<Button>();
				Button b = new Button(context);
				b.setSelected(true);
				b.setText("Non");
				b.setTextColor(context.getResources().getColorStateList(R.color.switch_text_color_selector));
				b.setBackground(context.getResources().getDrawable(R.drawable.switch_background_selector));
				b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				b.setOnClickListener(clickListener);
				this.addView(b);
				buttons.add(b);
			}
		} finally {
			a.recycle();
		}
	}

	/**
	 * The old this.which is read before it is overwritten so that button can be unselected; both
	 * indices must lie within buttons. For example, with which 0, setWhich(2) unselects button 0
	 * and selects button 2.
	 */
	public void setWhich(int which) {
		if (buttons != null) {
			buttons.get(this.which).setSelected(false);
			buttons.get(which).setSelected(true);
		}
		this.which = which;
		postInvalidate();
	}

	public static int getWhich(SwitchLayout layout) {
		return layout.which;
	}

	/**
	 * Unlike setWhich, this leaves every button's selected state as it was and just returns the
	 * value it stored.
	 */
	public static int storeWhich(SwitchLayout layout, int which) {
		layout.which = which;
		return which;
	}

	public static List getButtons(SwitchLayout layout) {
		return layout.buttons;
	}

	public View.OnClickListener clickListener;

	/**
	 * Each button in the list has its listener cleared before the children are removed.
	 */
	@Override
	public void removeAllViews() {
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); ++i) {
				buttons.get(i).setOnClickListener(null);
			}
		}
		super.removeAllViews();
	}

}
