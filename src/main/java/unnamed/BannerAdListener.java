/*
 * Turns ad events into the banner's visibility: a loaded ad makes the shared ad view visible and a
 * failed load sets it gone. In both cases the frame is asked to lay out again, so the other
 * content resizes. The activity passed to the constructor is not kept.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.brivorio.brivorio.BrivorioWithAds;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the banner once an ad has loaded and hides it when none can be had, so that the main
 * layout's frame takes the room back.
 */
public class BannerAdListener extends AdListener {
	private final FrameLayout frame;

	public BannerAdListener(BrivorioWithAds activity, FrameLayout frame) {
		this.frame = frame;
	}

	@Override
	public void onAdLoaded() {
		showBanner(View.VISIBLE);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		showBanner(View.GONE);
	}

	private void showBanner(int visibility) {
		// When there is no ad view, nothing changes, and no layout is requested either.
		if (BrivorioWithAds.getAdView() != null) {
			BrivorioWithAds.getAdView().setVisibility(visibility);
			frame.requestLayout();
		}
	}
}
