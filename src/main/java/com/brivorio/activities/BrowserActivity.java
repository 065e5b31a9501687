/*
 * Fills the whole screen with one WebView and loads the address taken from the starting intent.
 */
package com.brivorio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the intent's data address; links open in the same view.
 */
public class BrowserActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// getDataString() is null when the intent carries no data.
		webView.loadUrl(getIntent().getDataString());
	}
}
