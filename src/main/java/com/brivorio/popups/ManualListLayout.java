/*
 * Holds exactly one ManualSelectionView. Each setCharacters call rebuilds it from the layout that
 * matches this list's orientation and feeds it the box's candidate list.
 */
package com.brivorio.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brivorio.brivorio.R;

import unnamed.CharacterBox;

/**
 * The list of one character's candidates in the manual panel, a column (list_layout) or a row
 * (list_layout_horizontal) after its orientation. Touching a candidate selects it in the box.
 */
public class ManualListLayout extends LinearLayout {
	public ManualListLayout(Context context) {
		super(context);
	}

	public ManualListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCharacters(CharacterBox characterBox, LayoutInflater inflater) {
		// Removing the old views first keeps repeated calls from stacking children, so only the
		// latest box's candidates show.
		removeAllViews();
		// Inflating with this layout as parent but attachToRoot false gives the child LinearLayout
		// parameters, and addView then adds it exactly once.
		ManualSelectionView view = (ManualSelectionView) inflater.inflate(
				getOrientation() == HORIZONTAL ? R.layout.manual_selection_horizontal : R.layout.manual_selection,
				this, false);
		view.setCharacters(characterBox.candidates);
		addView(view);
	}
}
