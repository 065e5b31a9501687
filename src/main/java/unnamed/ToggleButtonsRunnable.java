/*
 * Wires the clear and reset buttons only when run executes, with this object as the one listener
 * for both. onClick tells the two buttons apart by identity.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.brivorio.brivorio.DrawView;

/**
 * Binds the reset button to DrawView.resetRecognition and the clear button to
 * DrawView.clearDrawing, with the view's recognition button.
 */
public class ToggleButtonsRunnable implements Runnable, View.OnClickListener {
	private final DrawView drawView;
	private final ImageButton clearButton, resetButton;

	public ToggleButtonsRunnable(DrawView drawView, ImageButton clearButton, ImageButton resetButton) {
		this.drawView = drawView;
		this.clearButton = clearButton;
		this.resetButton = resetButton;
	}

	@Override
	public void run() {
		// The buttons do nothing on click until run has executed.
		clearButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View button) {
		// The recognition button is fetched again on each click, not kept in a field. Any view
		// other than clearButton, normally resetButton, resets the recognition.
		if (button == clearButton) {
			DrawView.clearDrawing(drawView, DrawView.getRecognitionButton(drawView));
		} else {
			DrawView.resetRecognition(drawView, DrawView.getRecognitionButton(drawView));
		}
	}
}
