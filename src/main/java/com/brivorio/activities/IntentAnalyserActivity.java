/*
 * Extracts text sent by another app, either selected text or a plain-text share, then opens it in
 * BrowserActivity if it is a URL on API 19 or later, or else hands it to the application's
 * handleText.
 */
package com.brivorio.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import unnamed.UrlUtils;

public class IntentAnalyserActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Intent intent = getIntent();
        String action = intent.getAction();
        String query = null;
        if (Intent.ACTION_PROCESS_TEXT.equals(action)) {
            query = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT);
            // Read-only selections deliver their text under a different extra, so that extra is
            // tried next.
            if (query == null) {
                query = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT_READONLY);
            }
        } else if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(intent.getType())) {
            query = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        if (UrlUtils.isUrl(query) && Build.VERSION.SDK_INT >= 19) {
            Intent webIntent = new Intent(this, BrowserActivity.class);
            webIntent.setData(Uri.parse(query));
            startActivity(webIntent);
        } else {
            ((BaseApplication) getApplication()).handleText(this, query);
        }
        // Finishes in both branches, so this activity only passes the text on.
        finish();
    }
}
