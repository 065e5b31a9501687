/*
 * Listens to the draw view's animations and shows its result layout only when the one that ends is
 * the draw view's animation set.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.brivorio.brivorio.DrawView;

/**
 * Shows the result panel when the animation that moves the strokes aside ends; not when the
 * animation played back by a reset or clear ends.
 */
public class ResultAnimationListener implements Animation.AnimationListener {
	private final DrawView drawView;

	public ResultAnimationListener(DrawView drawView) {
		this.drawView = drawView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Compared by identity, so any other animation sharing this listener ends without showing
		// the panel.
		if (animation == DrawView.getAnimationSet(drawView)) {
			DrawView.getResultLayout(drawView).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
