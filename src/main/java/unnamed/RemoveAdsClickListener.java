package unnamed;

import android.view.View;

import com.brivorio.brivorio.BrivorioWithAds;

public class RemoveAdsClickListener implements View.OnClickListener {
	public RemoveAdsClickListener(BrivorioWithAds activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
