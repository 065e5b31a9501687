/*
 * Turns animation progress around: an input of 0.25 gives 0.75, so the animation runs from its end
 * back to its start.
 */
package unnamed;

import android.view.animation.Interpolator;

/**
 * Plays an animation backwards, to undo the result's animation on reset.
 */
public class ResultInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		return 1f - input;
	}
}
