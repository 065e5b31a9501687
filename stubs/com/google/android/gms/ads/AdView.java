// Stand-in for Google Mobile Ads' AdView (outside service, not rebuilt): a placeholder banner that
// shows its ad unit and tells its listener that it loaded. No network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;
	private final TextView banner;
	public boolean paused, destroyed;

	public AdView(Context context) {
		super(context);
		banner = new TextView(context);
		banner.setBackgroundColor(Color.rgb(255, 224, 130));
		banner.setTextColor(Color.BLACK);
		banner.setGravity(Gravity.CENTER);
		banner.setText("Ad");
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		banner.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Loads the request: the placeholder shows and the listener hears onAdLoaded.
	 */
	public void loadAd(AdRequest request) {
		// No ad is fetched: the posted task reports onAdLoaded unless destroy ran first, whereas
		// the library requests an ad over the network and may report a failure instead.
		post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				banner.setText("Ad (" + (request.testDevices.isEmpty() ? "live" : "test") + ")");
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	/** For tests only: the loaded banner fails, as when no ad can be served. */
	public void fail(int errorCode) {
		banner.setText("No ad");
		if (adListener != null) {
			adListener.onAdFailedToLoad(errorCode);
		}
	}

	public void destroy() {
		destroyed = true;
		adListener = null;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}
}
