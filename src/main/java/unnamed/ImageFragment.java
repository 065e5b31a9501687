package unnamed;

import android.app.Fragment;

/**
 * Base of the screens that read text in a picture. resultPending is set while an image request
 * is out and cleared when its result arrives.
 */
public abstract class ImageFragment extends Fragment {
	public boolean resultPending;
}
