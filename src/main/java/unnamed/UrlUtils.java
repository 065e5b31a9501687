/*
 * Checks text as a web address in two steps: the scheme must be http or https, and then the whole
 * text must match Patterns.WEB_URL.
 */
package unnamed;

import android.util.Patterns;
import android.webkit.URLUtil;

public class UrlUtils {
	/**
	 * True for an http or https address, false for any other text and for null.
	 */
	public static boolean isUrl(String text) {
		return text != null && URLUtil.isNetworkUrl(text) && Patterns.WEB_URL.matcher(text).matches();
	}
}
