package unnamed;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class TranslationEntry {
	public String mainText, altText, note;
	public List<String> lines = new ArrayList<String>();

	public String getDisplayText() {
		return altText;
	}

	public void layoutLines(Paint paint, int width) {
	}
}
