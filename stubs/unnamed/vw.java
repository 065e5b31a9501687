// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (outside service), under its
// obfuscated name.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class vw {
	/** Builds a screen-view hit. */
	public Map<String, String> a() {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "screenview");
		return hit;
	}
}
