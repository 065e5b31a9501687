/*
 * Abstract activity layer that either wraps the main layout in an ad-banner layout or shows it
 * bare, depending on the inherited hasAds flag. It loads one banner into that layout and pauses,
 * resumes and destroys it with the activity lifecycle. It also handles the result of the in-app
 * purchase that removes ads. hasAds survives recreation through the saved instance state.
 */
package com.brivorio.brivorio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;
import com.brivorio.message.MessageActivity;

import unnamed.BannerAdListener;
import unnamed.RemoveAdsClickListener;

public abstract class BrivorioWithAds extends BrivorioWithBilling {

	public boolean purchased;
	/**
	 * Static, so a single banner is shared by every instance of this class. Lifecycle callbacks of
	 * whichever instance runs act on it.
	 */
	private static AdView adView;
	
	public static Button removeAdsButton = null;
	
	public static AdView getAdView() {
		return adView;
	}
	
	/**
	 * Static entry point so outside callers can release the banner through a given activity.
	 */
	public static void destroyAdView (BrivorioWithAds activity) {
		activity.releaseAdView();
	}
	
	private void releaseAdView() {
		synchronized (this) {
			// The null check makes a second release a no-op, and later pause or resume calls then
			// skip the banner.
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
		}
	}
	
	protected void setupAds() {
		if (hasAds) {
			setContentView(R.layout.brivorio_main_with_ads);
			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.adLayout);
			
			// The main content is inflated into the adLayout frame, so it sits inside the ad
			// layout and not in place of it.
			getLayoutInflater().inflate(R.layout.activity_brivorio_main, frameLayout);

			//AD MOB
			adView = new AdView(getApplicationContext());
			String adUnitId = getResources().getString(R.string.banner_ad_unit_id);
			adView.setAdUnitId(adUnitId);
			adView.setAdSize(AdSize.SMART_BANNER);
			FrameLayout adViewContainer = (FrameLayout)findViewById(R.id.adViewContainer);
			
			adViewContainer.addView(adView);
			adView.setAdListener(new BannerAdListener(this, frameLayout));
			
			// Requests from the emulator and the listed device IDs are served test ads.
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("04B21DD0DC5989C346782DCC54938103")
			.addTestDevice("00D06AE199211446E8B5F2435A4CA539")
			.addTestDevice("F6FD7BDF0E6406750FCCB0E41BD54F66")
			.addTestDevice("C805ACD15EFC1BB6D07194C0A5F24154")
			.addTestDevice("951A8FD5F0C376FBCBCF8EF0C55AB43B")
			.build();
			adView.loadAd(adRequest);
			removeAdsButton = (Button) findViewById(R.id.remove_ads);
			removeAdsButton.setOnClickListener(new RemoveAdsClickListener(this));
		} else {
			// Clearing the shared banner makes onPause, onResume and onDestroy skip it when ads
			// are off.
			synchronized (this) {
				adView = null;
			}
			setContentView(R.layout.activity_brivorio_main);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 2 is the purchase flow. Any other code goes to the superclass.
		if (requestCode == 2) {
			if(resultCode == RESULT_OK) {
				// A missing extra reads as false, so a result without it leaves ads on.
				boolean hasAdsResult = 
					data.getBooleanExtra(BrivorioInAppPurchase.className, false);
				// On success, ads are turned off and saved, then this activity finishes after
				// opening the message screen with type 4.
				if(hasAdsResult) {
					//The purchase worked
					hasAds = false;
					saveAdsPreference();
					purchased = true;
					removeFragment();
					Intent intent = new Intent();
					intent.setAction("com.brivorio.message.MessageActivity");
					intent.putExtra("com.brivorio.message.message_type", 4);
					startActivity(intent);
					finish();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns early, before purchased is set, when the message screen is already up.
		if (MessageActivity.isShowing) {
			this.exitApp();
			return;
		}
		purchased = false;
		// A bundle without the HAS_ADS key falls back to showing ads.
		if (savedInstanceState != null)
			this.hasAds = savedInstanceState.getBoolean("HAS_ADS", true);
	}
	
	@Override
	public void onDestroy() {
		this.releaseAdView();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		synchronized (this) {
			if (adView != null) {
				adView.pause();	
			}
		}
		super.onPause();
	}
	//implemented method called when resuming an activity.
		@Override
		public void onResume() {
			super.onResume(); // Always call the superclass method first
			synchronized (this) {
				if (adView != null) adView.resume();
			}
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Keep the ads state across recreation
			super.onSaveInstanceState(outState);
			// Read back under the same key in onCreate.
			outState.putBoolean("HAS_ADS", this.hasAds);
		}
}
