/*
 * Inflates the draw layout and wires the DrawView to its four buttons, its result and manual
 * panels, the translation view and a Recognizer over the retained dictionary database. It gives
 * the translation view a CopyListener. onDestroyView unhooks the panels from the DrawView before
 * the views are torn down.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brivorio.brivorio.Brivorio_main;
import com.brivorio.brivorio.DrawView;
import com.brivorio.brivorio.R;
import com.brivorio.popups.TranslationView;

/**
 * The draw screen: the user draws characters, has them recognized and looked up.
 */
public class DrawScreen extends Fragment {
	private DrawView drawView;
	private TranslationView translationView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.draw_screen, container, false);
		drawView = (DrawView) view.findViewById(R.id.draw_view);
		translationView = (TranslationView) view.findViewById(R.id.translation_view);
		// The data fragment must already exist; a null from getDataFragment would throw here. Its
		// database is retained, so the same handle serves every recreate of this view.
		drawView.recognizer = new Recognizer(Brivorio_main.getDataFragment().database);
		drawView.setButtons((Button) view.findViewById(R.id.recognition_button),
				(ImageButton) view.findViewById(R.id.reset_button),
				(ImageButton) view.findViewById(R.id.clear_button),
				(Button) view.findViewById(R.id.orientation_button));
		drawView.setContextViews((FrameLayout) view.findViewById(R.id.result_layout), translationView,
				(FrameLayout) view.findViewById(R.id.manual_layout));
		translationView.setCopyListener(new CopyListener(translationView));
		return view;
	}

	@Override
	public void onDestroyView() {
		// Clears the DrawView's references to this layout's result layout, translation view and
		// manual layout once the layout goes.
		drawView.setContextViews(null, null, null);
		super.onDestroyView();
	}
}
