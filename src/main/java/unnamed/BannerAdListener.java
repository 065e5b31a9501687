package unnamed;

import android.widget.FrameLayout;

import com.brivorio.brivorio.BrivorioWithAds;
import com.google.android.gms.ads.AdListener;

public class BannerAdListener extends AdListener {
	public BannerAdListener(BrivorioWithAds activity, FrameLayout frame) {
	}
}
