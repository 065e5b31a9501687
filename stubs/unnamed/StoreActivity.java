// Stand-in for the Play Store's purchase screen (outside service, not rebuilt): it names the item,
// takes no payment, and its button returns RESULT_CANCELED with RESPONSE_CODE 1 (user cancelled).
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StoreActivity extends Activity implements View.OnClickListener {
	public static final String SKU = "sku";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		TextView text = new TextView(this);
		text.setText("Store stand-in: " + getIntent().getStringExtra(SKU) + "\nNo payment can be made here.");
		layout.addView(text);
		Button close = new Button(this);
		close.setText("Close (unpaid)");
		close.setOnClickListener(this);
		layout.addView(close);
		setContentView(layout);
		// Set once at creation, so leaving by Back or the button always gives this cancelled
		// result, whereas the real store can return a completed purchase.
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
