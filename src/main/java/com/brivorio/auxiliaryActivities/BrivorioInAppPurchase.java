/*
 * Activity that lists in-app products from a bound billing service and launches a purchase for the
 * one the user picks. onCreate binds the service, and the listing and purchase flow runs through
 * static helpers that take the activity as an argument. It also depends on the static
 * billingService, which setBillingService must fill before querySkuDetails or launchPurchase can
 * reach it. A purchase goes out with request code 4, and its result returns to onActivityResult.
 * Success ends the activity with a boolean extra keyed by className, while any failure overlays an
 * error panel and leaves the activity open.
 */
package com.brivorio.auxiliaryActivities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivorio.brivorio.R;
import com.brivorio.brivorio.BrivorioWithExceptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.InAppBackListener;
import unnamed.BuyClickListener;
import unnamed.ErrorOkListener;
import unnamed.ErrorContactListener;
import unnamed.BillingServiceConnection;
import unnamed.BillingTask;
import unnamed.BillingService;

public class BrivorioInAppPurchase extends AuxiliaryActivity {

	/**
	 * Serves as the key of the boolean extra that finishWithResult puts in the result intent, so
	 * callers read the outcome under this name.
	 */
	public static String className = "com.brivorio.auxiliaryActivities.BrivorioInAppPurchase";
	private BillingTask purchaseTask;
	/**
	 * Static, so one service is shared by every instance; it stays null until setBillingService is
	 * called, and onDestroy unbinds only when it is set.
	 */
	private static BillingService billingService;
	private Bundle queryBundle;
	
	/**
	 * Handed this activity when it is built; onCreate binds with it and onDestroy unbinds with it.
	 */
	private ServiceConnection serviceConnection = new BillingServiceConnection(this);
	
	
    /**
     * Asks the billing service for details of the two fixed product ids listed below and returns
     * its reply bundle. It returns null if the call throws, and showItems renders that null as the
     * error layout.
     */
    private Bundle querySkuDetails() {
        ArrayList<String> skuList = new ArrayList<String> () ;
        skuList.add("remove_ads_permanent");
        skuList.add("remove_ads_temp1");
        queryBundle = new Bundle();
        queryBundle.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = null;
		try {
			skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", queryBundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return skuDetails;
	}
	
	/**
	 * Static entry point so code outside the class can run the private query on a given instance.
	 */
	public static Bundle runSkuQuery(BrivorioInAppPurchase thisY) { 

		return thisY.querySkuDetails();
	}
	
	public static BillingTask getPurchaseTask(BrivorioInAppPurchase thisY) {
		return thisY.purchaseTask;
	}
	
	/**
	 * Stores the task so onDestroy can cancel it, and returns it so the call can be used inline.
	 */
	public static BillingTask setPurchaseTask(BrivorioInAppPurchase thisY, BillingTask task) {
		thisY.purchaseTask = task;
		return task;
	}
	
	public static BillingService setBillingService(BillingService service) {
		billingService = service;
		return service;
	}
	
	/**
	 * Inflates the error panel with the given string resource as its text and adds it on top of
	 * the in_app_frame layout; the activity stays open until one of its two buttons is used.
	 */
	private void showError(int idError) {
		FrameLayout mainLinear = (FrameLayout) findViewById(R.id.in_app_frame);
		final RelativeLayout error;
		LayoutInflater inflater = getLayoutInflater();
		error = (RelativeLayout) inflater.inflate(R.layout.in_app_error_layout, mainLinear, false);
		Button errorOK = (Button) error.findViewById(R.id.error_ok);
		errorOK.setOnClickListener(new ErrorOkListener(this)); 
		Button errorContact = (Button) error.findViewById(R.id.error_contact);
		errorContact.setOnClickListener(new ErrorContactListener(this)); 
		TextView textError = (TextView) error.findViewById(R.id.in_app_error_text);
		textError.setText(getResources().getText(idError));
		mainLinear.addView(error);
	}
	
	public static void finishWithoutPurchase(BrivorioInAppPurchase thisY) {
		thisY.finishWithResult(false);
	}
	
	/**
	 * Renders the reply of the product query into in_app_linear. A null bundle or a nonzero
	 * RESPONSE_CODE appends the error layout. Code 0 adds one row per JSON entry of DETAILS_LIST,
	 * with its title, its price and a buy button bound to its productId.
	 */
	public static void showItems(BrivorioInAppPurchase thisY, Bundle list) {
		int responseCode = (list != null) ? list.getInt("RESPONSE_CODE") : 0;
		final LinearLayout mainLinear =  (LinearLayout) thisY.findViewById(R.id.in_app_linear);
		LayoutInflater inflater = thisY.getLayoutInflater();
		if (list == null) {
			inflater.inflate(R.layout.in_app_error, mainLinear, true);
		} else {
			if (responseCode == 0) {
				ArrayList<String> details = list.getStringArrayList("DETAILS_LIST");
				// An empty list still gets one row, showing the no_in_app text instead of a
				// product; the loop below then adds nothing.
				if (details.size() == 0) {
					RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.in_app_item, mainLinear, false);
					TextView itemName = (TextView) item.findViewById(R.id.item_text);
					itemName.setText(thisY.getResources().getText(R.string.no_in_app));
					mainLinear.addView(item);
				}
				try {
					for (String s: details) {
						JSONObject product = new JSONObject(s);
						String title = product.getString("title");
						String sku = product.getString("productId");
						String price = product.getString("price");
						RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.in_app_item, mainLinear, false);
						Button buy = (Button) item.findViewById(R.id.buy_button);
						TextView buyPrice = (TextView) item.findViewById(R.id.buy_price);
						buyPrice.setText(price);
						TextView itemName = (TextView) item.findViewById(R.id.item_text);
						itemName.setText(title);
						buy.setOnClickListener(new BuyClickListener(thisY, sku));
						mainLinear.addView(item);
					}
				} catch (JSONException e) {
					// Rows added before the bad entry stay, and the error layout is appended below
					// them.
					e.printStackTrace();
					inflater.inflate(R.layout.in_app_error, mainLinear, true);
				}
			} else {
				inflater.inflate(R.layout.in_app_error, mainLinear, true);
			}
		}
	}
	
	/**
	 * Fetches the BUY_INTENT PendingIntent for productId and starts it for a result with request
	 * code 4, which onActivityResult matches. Any exception, including a missing service or a
	 * missing intent, shows the in_app_exception error instead.
	 */
	public static void launchPurchase(BrivorioInAppPurchase thisY, String productId) {
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, thisY.getPackageName(), 
					productId, "inapp", "jiosdfhjg98enkj4b938j09923nroiw3n/fwe");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			 thisY.startIntentSenderForResult(pendingIntent.getIntentSender(), 4, new Intent(),
			            Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} catch (Exception e) {
			e.printStackTrace();
			thisY.showError(R.string.in_app_exception);
		}
	}
	
	/**
	 * The result code is always RESULT_OK; whether a purchase happened is carried only by the
	 * boolean extra.
	 */
	private void finishWithResult(boolean result) {
		Intent i = new Intent();
		i.putExtra(className, result);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
	
	/**
	 * Request code 4 is the purchase flow. RESULT_OK finishes with true even when the purchase
	 * JSON cannot be parsed, because a parse failure is only logged. Any other result code shows
	 * the in_app_cancelled error and keeps the screen open.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
           if (resultCode == Activity.RESULT_OK) {
              int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
              String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
              String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
              try {
            	  JSONObject jo = new JSONObject(purchaseData);
            	  jo.getString("productId");
              } catch (JSONException e) {
            	  e.printStackTrace();
              }
              finishWithResult(true);
           } else {
        	  showError(R.string.in_app_cancelled);
           }
        } else {
    	   super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the orientation from BrivorioWithExceptions before the layout is set.
		int orientation = BrivorioWithExceptions.getScreenOrientation(getApplicationContext());
		setRequestedOrientation(orientation);
		setContentView(R.layout.in_app_purchase_layout);
		Button backButton = (Button) findViewById(R.id.buy_back);
		backButton.setOnClickListener(new InAppBackListener(this));
	    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
	    // If binding cannot start, no connection callback will follow, so the error layout is
	    // shown at once.
	    if (!bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) showItems(this, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding is attempted only once setBillingService has stored a service.
		if (serviceConnection != null) {
			if (billingService != null) {
				unbindService(serviceConnection);
			}
		}
		// Cancels the task stored through setPurchaseTask so it does not run on after the activity
		// is gone.
		if (purchaseTask != null)
			purchaseTask.cancel(true);
	}

}
