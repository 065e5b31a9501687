/*
 * A click handler that finishes the activity it was given, closing that screen.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public class TutorialDoneListener implements View.OnClickListener {
	private final Activity activity;

	public TutorialDoneListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
