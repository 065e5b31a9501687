// Stand-in for Google Analytics' GoogleAnalytics (outside service, not rebuilt), under its
// obfuscated name: it records activity starts and stops locally and sends nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class vq {
	private static vq instance;

	/** Dry run: when set, the app reports nothing. */
	public boolean a_3;
	public final List<String> started = new ArrayList<String>();
	public int stops;

	public static synchronized vq a(Context context) {
		if (instance == null) {
			instance = new vq();
		}
		return instance;
	}

	/** Reports an activity start. */
	public void a(Activity activity) {
		started.add(activity.getClass().getName());
	}

	/** Reports an activity stop. */
	public void a_3() {
		stops++;
	}
}
