/*
 * One click handler shared by a SwitchLayout's buttons: it looks up the clicked view's position in
 * layout.buttons and passes that position to setWhich.
 */
package unnamed;

import android.view.View;

import com.brivorio.misc.SwitchLayout;

/**
 * Selects the clicked button of a SwitchLayout, and that one alone.
 */
public class SwitchClickListener implements View.OnClickListener {
	private final SwitchLayout layout;

	public SwitchClickListener(SwitchLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		int index = layout.buttons.indexOf(v);
		// indexOf gives -1 for a view that is not in the list, and such a click is ignored.
		if (index >= 0) {
			layout.setWhich(index);
		}
	}
}
