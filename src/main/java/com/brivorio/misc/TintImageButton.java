/*
 * An image button that tints its image with a colour list, applying the colour picked for the
 * current drawable state through a SRC_IN colour filter. The XML constructors read the list from
 * attributes, and drawableStateChanged picks the colour again whenever the state changes.
 */
package com.brivorio.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import unnamed.Attrs;
import unnamed.Styleables;

public class TintImageButton extends AppCompatImageButton {
    public ColorStateList tintColors;

    public TintImageButton(Context context) {
        super(context);

        // The single-entry list matches any state and yields 0, so a state change sets a
        // transparent SRC_IN filter.
        tintColors = new ColorStateList(new int[][] { View.EMPTY_STATE_SET }, new int[]{ 0 });
    }

    public TintImageButton(Context context, AttributeSet attrs) {
        // Uses the theme's image-button style as the default style.
        super(context, attrs, Attrs.imageButtonStyle);
        applyAttributes(attrs);
    }

    public TintImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public final void applyAttributes(AttributeSet attrs) {
        // The TypedArray is recycled in finally even if reading fails.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, Styleables.tintImageButton, 0, 0);

        try {
            // Yields null when the attribute is absent, replacing any earlier list.
            tintColors = a.getColorStateList(Styleables.tintImageButton_colorList);
        } finally {
            a.recycle();
        }

        // Apply the tint for the current state right away. States the list doesn't match fall back
        // to 0, which SRC_IN draws transparent. Without a colour list the image is not tinted.
        if (tintColors != null)
            setColorFilter(tintColors.getColorForState(getDrawableState(), 0), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        if (tintColors != null)
            setColorFilter(tintColors.getColorForState(getDrawableState(), 0), PorterDuff.Mode.SRC_IN);

        // Redraws so the new filter shows.
        invalidate();
    }
}
