/*
 * Robolectric tests of how the main screen reacts to the billing state, and of the purchase
 * screen. setUp clears static state with Launch.reset and makes a new BillingService. The app
 * reaches that service only after handInStore registers it as the service bound for the store's
 * component, so a test that skips handInStore runs without a store. The main screen is started
 * through Launch.main, and messageShown then reads which message screen, if any, replaced it. The
 * message types match the texts checked in SecondaryScreensTest: 1 purchase found, 2 none found, 3
 * store unreachable, 4 thank you.
 */
package com.brivorio.brivorio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivorio.auxiliaryActivities.BrivorioInAppPurchase;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.BillingService;
import unnamed.StoreActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingAdsTest {
	private Application app;
	/**
	 * Replaced partway through a test to change what the next launch finds in the store.
	 */
	private BillingService store;

	@Before
	public void setUp() {
		Launch.reset();
		app = RuntimeEnvironment.getApplication();
		store = new BillingService(app);
	}

	private void handInStore() {
		// Must run before Launch.main for the launch to find this service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	private void storeHasAds(boolean hasAds) {
		// Stands for a has_ads value kept from an earlier run of the app.
		app.getSharedPreferences("billing_prefs", 0).edit().putBoolean("has_ads", hasAds).commit();
	}

	/** The message type that the main activity was replaced by, or -1. */
	private static int messageShown(Brivorio_main main) {
		Intent next;
		// Drains the queue of started activities, skipping other starts such as the tutorial,
		// until a message screen turns up. A message must come with the main activity finishing,
		// and no message must come with it staying open.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			if ("com.brivorio.message.MessageActivity".equals(next.getAction())) {
				assertTrue(main.isFinishing());
				// Gives -1 if the intent carries no type.
				return next.getIntExtra("com.brivorio.message.message_type", -1);
			}
		}
		assertFalse(main.isFinishing());
		return -1;
	}

	@Test
	public void unpaidFirstLaunchKeepsAdsOnWithNoMessage() throws Exception {
		handInStore();
		Brivorio_main main = Launch.main().get();
		assertEquals(-1, messageShown(main));
		// A store with no purchase leaves has_ads stored as true, with the remove-ads control on
		// screen.
		assertTrue(app.getSharedPreferences("billing_prefs", 0).getBoolean("has_ads", false));
		assertNotNull(main.findViewById(R.id.remove_ads));
	}

	@Test
	public void changedBillingStateReplacesTheMainScreenWithItsMessage() throws Exception {
		// A temporary remove-ads purchase found at launch gives message 1 and stores has_ads as
		// false.
		store.addPurchase("remove_ads_temp1");
		handInStore();
		assertEquals(1, messageShown(Launch.main().get()));
		assertFalse(app.getSharedPreferences("billing_prefs", 0).getBoolean("has_ads", true));

		// A new service without the purchase, while has_ads is stored false, gives message 2.
		store = new BillingService(app);
		handInStore();
		assertEquals(2, messageShown(Launch.main().get()));

		storeHasAds(false);
		// Unbinding the store while has_ads is false gives message 3.
		shadowOf(app).setComponentNameAndServiceForBindService(null, null);
		assertEquals(3, messageShown(Launch.main().get()));
	}

	@Test
	public void bannerShowsAndHidesAndRemoveAdsOpensThePurchaseScreen() throws Exception {
		// There is no handInStore here, so this launch has no store.
		Brivorio_main main = Launch.main().get();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.adViewContainer);
		AdView ad = (AdView) container.getChildAt(0);
		assertSame(BrivorioWithAds.getAdView(), ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ad (test)", ((TextView) ad.getChildAt(0)).getText().toString());
		// A failed ad load hides the banner. Once the looper has run, the remove-ads control has
		// been laid out with a height.
		ad.fail(3);
		assertEquals(View.GONE, ad.getVisibility());
		Launch.idle();
		assertTrue(main.findViewById(R.id.remove_ads).getHeight() > 0);

		main.findViewById(R.id.remove_ads).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, request.requestCode);
		assertEquals(BrivorioInAppPurchase.class.getName(), request.intent.getComponent().getClassName());

		// Only a test's own call reaches a completed purchase.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra(BrivorioInAppPurchase.className, true));
		// An OK result carrying the class-name extra set to true shows message 4.
		assertEquals(4, messageShown(main));
	}

	/**
	 * Builds the purchase screen and polls up to 200 times, 10 ms apart, running the main looper
	 * each time until in_app_linear holds the expected number of children. It fails if the count
	 * is still short after about two seconds.
	 */
	private static BrivorioInAppPurchase purchaseScreen(int children) throws InterruptedException {
		BrivorioInAppPurchase screen = Robolectric.buildActivity(BrivorioInAppPurchase.class).setup().get();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.in_app_linear);
		for (int i = 0; i < 200 && list.getChildCount() < children; i++) {
			Launch.idle();
			Thread.sleep(10);
		}
		assertEquals(children, list.getChildCount());
		return screen;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void purchaseScreenListsItemsAndComesBackCancelledFromTheStore() throws Exception {
		handInStore();
		BrivorioInAppPurchase screen = purchaseScreen(3);
		// With the store bound there are three children, and children 1 and 2 are the items with
		// their prices.
		View item = ((ViewGroup) screen.findViewById(R.id.in_app_linear)).getChildAt(1);
		assertEquals("Remove ads for good", text(item, R.id.item_text));
		assertEquals("€2.99", text(item, R.id.buy_price));
		assertEquals("€0.99", text(((ViewGroup) screen.findViewById(R.id.in_app_linear)).getChildAt(2), R.id.buy_price));

		item.findViewById(R.id.buy_button).performClick();
		// Buy starts an IntentSender with request code 4. Sending it starts the store's screen,
		// which the test then builds from the started intent.
		ShadowActivity.IntentSenderRequest buy = shadowOf(screen).getLastIntentSenderRequest();
		assertEquals(4, buy.requestCode);
		buy.send();
		Intent storeIntent = shadowOf(app).getNextStartedActivity();
		StoreActivity storeScreen = Robolectric.buildActivity(StoreActivity.class, storeIntent).setup().get();
		ViewGroup storeLayout = (ViewGroup) ((ViewGroup) storeScreen.findViewById(android.R.id.content)).getChildAt(0);
		// The store layout's second child is clicked as its cancel. The store screen finishes, and
		// its result is passed back under request code 4.
		storeLayout.getChildAt(1).performClick();
		assertTrue(storeScreen.isFinishing());
		shadowOf(screen).callOnActivityResult(4, shadowOf(storeScreen).getResultCode(), shadowOf(storeScreen).getResultIntent());
		assertEquals("The purchase was cancelled.", text(screen.getWindow().getDecorView(), R.id.in_app_error_text));

		// Contact starts a SENDTO mail that carries the error text, and OK then removes the error
		// view.
		screen.findViewById(R.id.error_contact).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("The purchase was cancelled.", mail.getStringExtra(Intent.EXTRA_TEXT));
		screen.findViewById(R.id.error_ok).performClick();
		assertNull(screen.findViewById(R.id.in_app_error_text));

		// Back finishes with RESULT_OK and the class-name extra set to false, which means no
		// purchase was made.
		screen.findViewById(R.id.buy_back).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra(BrivorioInAppPurchase.className, true));
	}

	@Test
	public void withoutBillingServiceThePurchaseScreenShowsItsError() throws Exception {
		// Without a store the list holds two children, and the second is the error text.
		View error = ((ViewGroup) purchaseScreen(2).findViewById(R.id.in_app_linear)).getChildAt(1);
		assertEquals("The store cannot be reached.", ((TextView) error).getText().toString());

		// The same error shows when the billing bind action cannot be bound at all.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		error = ((ViewGroup) purchaseScreen(2).findViewById(R.id.in_app_linear)).getChildAt(1);
		assertEquals("The store cannot be reached.", ((TextView) error).getText().toString());
	}
}
