/*
 * Turns a purchase check result into an ads flag, saves it in the "billing_prefs" store, and
 * restarts through the message screen when the flag changes. onCreate reads the stored flag, which
 * defaults to ads shown, and creates the BillingManager. checkPurchases asks that manager to query
 * purchases, and onBillingResult takes a result code and updates the flag. onDestroy disposes the
 * manager, after which checkPurchases does nothing.
 */
package com.brivorio.brivorio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brivorio.message.MessageActivity;

import unnamed.BillingCodes;
import unnamed.BillingManager;
import unnamed.ErrorDialogs;

public abstract class BrivorioWithBilling
	extends BrivorioWithExceptions {
	protected static boolean hasAds, billingReady;
	private BillingManager billingManager;

	/**
	 * Any result other than OK counts as having ads. Example: stored has_ads true, result OK gives
	 * oldAds true and hasAds false, so the fragment is removed, MessageActivity opens with type 1
	 * and this activity finishes; a second OK leaves hasAds false and changes nothing visible.
	 */
	public final void onBillingResult(int billingResult){
		boolean oldAds = hasAds;
		if(billingResult == BillingCodes.OK){
			hasAds = false;
		}else{
			hasAds = true;
		}
		billingReady = true;
		saveAdsPreference();
		if(oldAds != hasAds){
			removeFragment();
			Intent intent = new Intent();
			intent.setAction("com.brivorio.message.MessageActivity");
			if(billingResult == BillingCodes.ERROR){
				intent.putExtra("com.brivorio.message.message_type", 3);
			}else if(hasAds){
				intent.putExtra("com.brivorio.message.message_type", 2);
			}else{
				intent.putExtra("com.brivorio.message.message_type", 1);
			}
			startActivity(intent);
			finish();
		}
	}

	protected final void saveAdsPreference(){
		SharedPreferences sP = getSharedPreferences("billing_prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putBoolean("has_ads", hasAds);
		// commit writes synchronously, so the flag is stored before onBillingResult can finish the
		// activity.
		editor.commit();
	}

	protected final void checkPurchases(){
		if(billingManager != null){
			billingManager.queryPurchases(this);
		}
	}

	protected final void removeFragment(){
		android.app.Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
		if(f != null){
			getFragmentManager().beginTransaction().remove(f).commit();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MessageActivity.isShowing){
			exitApp();
		}else{
			billingManager = new BillingManager(this);
			SharedPreferences preferences = getSharedPreferences("billing_prefs", Activity.MODE_PRIVATE);
			hasAds = preferences.getBoolean("has_ads", true);
		}
	}

	protected void onDestroy() {
		if(billingManager != null){
			billingManager.dispose();
			billingManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume(){
		super.onResume();
		int error = ErrorDialogs.checkError(this);
		if(error != 0){
			ErrorDialogs.create(error, this).show();
		}
	}
}
