/*
 * Hands a click on the orientation button to DrawView.toggleOrientation together with the draw
 * view given at construction.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.brivorio.brivorio.DrawView;

/**
 * The orientation button: switches between horizontal and vertical writing.
 */
public class OrientationClickListener implements View.OnClickListener {
	private final DrawView drawView;

	public OrientationClickListener(DrawView drawView) {
		this.drawView = drawView;
	}

	@Override
	public void onClick(View button) {
		// The cast needs this listener to be set only on a Button.
		DrawView.toggleOrientation(drawView, (Button) button);
	}
}
