/*
 * Hands a click on the recognition button to DrawView.toggleManual with the draw view given at
 * construction.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.brivorio.brivorio.DrawView;

/**
 * The recognition button: recognizes, then switches between the candidate lists and the result.
 */
public class RecognizeClickListener implements View.OnClickListener {
	private final DrawView drawView;

	public RecognizeClickListener(DrawView drawView) {
		this.drawView = drawView;
	}

	@Override
	public void onClick(View button) {
		// The cast needs this listener to be set only on a Button.
		DrawView.toggleManual(drawView, (Button) button);
	}
}
