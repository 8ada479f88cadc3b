/*
 * Runs the app's purchase flows from an item's detail screen. Each test opens the detail activity
 * through AppHarness.openDetail, taps its TwoClickButton twice, and reads the outcome from the
 * dialog texts AppHarness.awaitDialog returns, from the library state, or from the "itemID price
 * currency" strings mStorefront.purchasesOf lists for the test's line. setPaid decides per request
 * whether the storefront accepts payment, and an unpaid answer reaches the user as NOT_PAID.
 * AppHarness.setting calls and network state changes made before a click select the roaming,
 * Wi-Fi-only, upsell, advice-of-charge, ringback-subscription and top-up branches.
 */
package com.zaltadex.cds.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltadex.catalog.client2.GetRingbackRequest;
import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.FundsStatusActivity;
import com.zaltadex.cds.activities.SubscriptionUpsellActivity;
import com.zaltadex.cds.activities.TopupAccountActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Library;
import com.zaltadex.cds.services.DownloadService;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubs.storefront.StorefrontServer;

/**
 * Buying in purchase mode from a detail screen's two-click buy button, topping the account up
 * and the funds screen, against the storefront stand-in (unpaid unless a test says otherwise).
 * Each test signs in with a line number of its own, which the stand-in forgets after it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * The text of the unpaid answer, shown in an "Error" dialog after a purchase and as a toast on
	 * the funds screen.
	 */
	private static final String NOT_PAID = "The payment was not made.";

	private LwmMusicStoreApp mApp;
	private StorefrontServer mStorefront;
	private String mMsisdn;

	@Before
	public void signInWithOwnLine() throws Exception {
		mApp = AppHarness.app();
		mStorefront = AppHarness.sStorefront;
		// The line returned here is also the key for the purchases, credits and subscriptions
		// looked up on mStorefront.
		mMsisdn = AppHarness.signInWithOwnLine(mApp);
	}

	@After
	public void undo() throws Exception {
		AppHarness.forgetLine(mMsisdn);
	}

	@Test
	public void buyingATrackShowsTheUnpaidAnswerAndOncePaidAddsItToTheLibraryAndStartsItsDownload() throws Exception {
		AppHarness.startUp();
		// Catalog item "301" reaches the library as "1:301"; the button shows its price before any
		// click.
		Activity detail = AppHarness.openDetail(mApp, GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("301").build().execute());
		TwoClickButton buy = (TwoClickButton) detail.findViewById(R.id.buy_item_button);
		assertEquals("$0.99", buy.getText().toString());

		AppHarness.clickTwice(buy);
		// While unpaid, the answer is an Error dialog, the item stays NOT_OWNED and no purchase is
		// recorded for the line.
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
		assertEquals(Library.LibraryState.NOT_OWNED, mApp.getLibrary().getLibraryState("1:301"));
		assertTrue(mStorefront.purchasesOf(mMsisdn).isEmpty());

		mStorefront.setPaid(true);
		AppHarness.clickTwice(buy);
		// Once paid, the test waits until the item's library state leaves NOT_OWNED.
		AppHarness.await("the item in the library", () -> mApp.getLibrary().getLibraryState("1:301") != Library.LibraryState.NOT_OWNED);
		// sent with the price in the configured currency (USD, as application.properties sets it)
		assertEquals(Collections.singletonList("1:301 0.99 USD"), mStorefront.purchasesOf(mMsisdn));
		assertDownloadStarted(detail, "1:301");
	}

	@Test
	public void roamingAndWifiOnlyAskBeforeThePurchaseAndGoOnOnlyWhenAccepted() throws Exception {
		AppHarness.startUp();
		Activity detail = AppHarness.openDetail(mApp, GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("302").build().execute());
		TwoClickButton buy = (TwoClickButton) detail.findViewById(R.id.buy_item_button);
		// The active NetworkInfo is changed in place, so the app sees roaming on its next check.
		NetworkInfo active = ((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		active.setRoaming(true);
		AppHarness.clickTwice(buy);
		assertEquals(mApp.getString(R.string.roaming_title), AppHarness.awaitDialog().get(0));
		// Declining the roaming prompt stops the purchase: no dialog has appeared after 500 ms.
		AppHarness.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		AppHarness.settle(500);
		assertNull(ShadowDialog.getLatestDialog());
		AppHarness.clickTwice(buy);
		AppHarness.awaitDialog();
		// Accepting sends the purchase, which gets the unpaid answer, and the acceptance is
		// remembered by the app.
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
		assertTrue(mApp.isUserAcceptedRoaming());
		// Roaming is turned off so that the Wi-Fi prompt is the only one on the next purchase.
		active.setRoaming(false);

		// Wi-Fi only is set and the phone is on the mobile network
		mApp.getSharedPreferences("pref_download_through_wifi", Context.MODE_PRIVATE).edit().putBoolean("download_through_wifi", true).commit();
		assertFalse(mApp.isWirelessNetwork());
		AppHarness.clickTwice(buy);
		assertEquals(mApp.getString(R.string.wireless_title), AppHarness.awaitDialog().get(0));
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
		// The preference is read with a default of true, so false shows that accepting the Wi-Fi
		// prompt stored false.
		assertFalse(mApp.getSharedPreferences("pref_download_through_wifi", Context.MODE_PRIVATE).getBoolean("download_through_wifi", true));
	}

	@Test
	public void upsellAndAdviceOfChargeComeFirstWhereConfigured() throws Exception {
		AppHarness.startUp();
		AppHarness.setting("upsell_subscriptions", true);
		Activity detail = AppHarness.openDetail(mApp, GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("303").build().execute());
		TwoClickButton buy = (TwoClickButton) detail.findViewById(R.id.buy_item_button);

		// no credits for tracks: the subscriptions are offered beside the single purchase
		AppHarness.clickTwice(buy);
		// Waits up to 20000 ms for the upsell screen; its "purchase_item" extra names the item the
		// app keeps as being bought, and no dialog is shown.
		Intent upsell = AppHarness.awaitNextStartedActivity(detail, 20000);
		assertEquals(SubscriptionUpsellActivity.class.getName(), upsell.getComponent().getClassName());
		assertNotNull(mApp.getCurrentItemBeingPurchased(upsell.getStringExtra("purchase_item")));
		assertNull(ShadowDialog.getLatestDialog());
		// Upsell is switched off so that the next click reaches the advice-of-charge dialog.
		AppHarness.setting("upsell_subscriptions", false);

		AppHarness.setting("enable_aoc", true);
		AppHarness.clickTwice(buy);
		assertEquals(Arrays.asList(mApp.getString(R.string.aoc_title), mApp.getString(R.string.aoc_cancel),
				mApp.getString(R.string.aoc_confirm)), AppHarness.awaitDialog());
		// The dialog's body text includes the item's price.
		assertTrue(AppHarness.pageOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You will be charged $0.99 for this item."));
		AppHarness.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling unprimes the button, so the next purchase again needs two clicks.
		assertFalse(buy.isPrimed());
		AppHarness.clickTwice(buy);
		AppHarness.awaitDialog();
		// Confirming sends the purchase, which gets the unpaid answer.
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
	}

	@Test
	public void theCreditButtonBuysWithACreditWhileUnpaid() throws Exception {
		// The credit is given before startUp, and afterwards the app's credit store reports 1
		// credit for tracks, which makes the button show the credit text.
		mStorefront.giveCredits(mMsisdn, 1, ContentItemType.TRACK);
		AppHarness.startUp();
		Activity detail = AppHarness.openDetail(mApp, GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("304").build().execute());
		TwoClickButton buy = (TwoClickButton) detail.findViewById(R.id.buy_item_button);
		assertEquals(mApp.getString(R.string.credit_purchase_button_text), buy.getText().toString());
		assertEquals(1, mApp.getCreditStore().getCreditsForContentType(ContentItemType.TRACK));

		// The purchase completes even though setPaid was never turned on.
		AppHarness.clickTwice(buy);
		AppHarness.await("the item in the library", () -> mApp.getLibrary().getLibraryState("1:304") != Library.LibraryState.NOT_OWNED);
		// The purchase is recorded at 1.29 USD, and the track credit count drops from 1 to 0.
		assertEquals(Collections.singletonList("1:304 1.29 USD"), mStorefront.purchasesOf(mMsisdn));
		assertEquals(0, mApp.getCreditStore().getCreditsForContentType(ContentItemType.TRACK));
	}

	@Test
	public void aRingbackTonePurchaseFirstChecksTheRingbackSubscription() throws Exception {
		AppHarness.startUp();
		Activity detail = AppHarness.openDetail(mApp, GetRingbackRequest.request().config(Configuration.getCatalogConfig()).itemID("11906545809212507").build().execute());
		TwoClickButton buy = (TwoClickButton) detail.findViewById(R.id.buy_item_button);

		AppHarness.clickTwice(buy);
		// The first two dialog texts are the title and a message quoting the subscription price of
		// $1.99.
		assertEquals(Arrays.asList(mApp.getString(R.string.no_rbt_subscription_title),
				"Ringback tones need a ringback subscription. Subscribe now for $1.99?"), AppHarness.awaitDialog().subList(0, 2));
		// Accepting sends the subscription purchase, which gets the unpaid answer, so nothing is
		// recorded for the line.
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
		assertTrue(mStorefront.purchasesOf(mMsisdn).isEmpty());

		// with the subscription the tone's purchase is sent at once
		mStorefront.giveSubscription(mMsisdn, SubscriptionType.RINGBACK);
		AppHarness.clickTwice(buy);
		// With the subscription in place, the tone's purchase itself is sent and gets the unpaid
		// answer.
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
	}

	@Test
	public void anUnpaidPurchaseLeadsToTopupWhichRefusesAnEmptyPinAndShowsTheUnpaidAnswer() throws Exception {
		// The top-up setting is set before startUp, and with it the unpaid purchase starts
		// TopupAccountActivity instead of showing the error dialog.
		AppHarness.setting("offer_topup_on_insufficient_funds", true);
		AppHarness.startUp();
		Activity detail = AppHarness.openDetail(mApp, GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("306").build().execute());
		AppHarness.clickTwice((TwoClickButton) detail.findViewById(R.id.buy_item_button));
		Intent topupIntent = AppHarness.awaitNextStartedActivity(detail, 20000);
		assertEquals(TopupAccountActivity.class.getName(), topupIntent.getComponent().getClassName());

		// Robolectric only records the started intent, so the top-up screen is built from it here.
		TopupAccountActivity topup = Robolectric.buildActivity(TopupAccountActivity.class, topupIntent).setup().get();
		View pinView = topup.findViewById(R.id.enter_pin_view);
		pageLoaded((WebView) pinView.findViewById(R.id.insufficient_funds_webview));
		assertEquals(View.VISIBLE, pinView.getVisibility());
		// The PIN view is on show, and its page quotes the line's balance of $5.00.
		assertTrue(AppHarness.pageOf(pinView).contains("Your balance of <b>$5.00</b>"));

		// Continuing with an empty PIN brings up the incorrect-PIN dialog and stays on the PIN
		// view.
		pinView.findViewById(R.id.continue_button).performClick();
		assertEquals(mApp.getString(R.string.topup_incorrect_pin_title), AppHarness.awaitDialog().get(0));

		((EditText) pinView.findViewById(R.id.pin_editview)).setText("1234");
		// With PIN "1234" the general view appears with the summary title and the confirm and
		// cancel buttons.
		pinView.findViewById(R.id.continue_button).performClick();
		View general = topup.findViewById(R.id.general_view);
		pageLoaded((WebView) general.findViewById(R.id.body_webview));
		assertEquals(Arrays.asList(mApp.getString(R.string.topup_summary_title), mApp.getString(R.string.topup_confirm),
				mApp.getString(R.string.topup_cancel)), AppHarness.visibleTexts(general));

		general.findViewById(R.id.left_button).performClick();
		// The left button sends the top-up, and the test waits for the title to turn to "Error".
		AppHarness.await("the top-up's answer", () -> "Error".equals(((TextView) general.findViewById(R.id.title)).getText().toString()));
		pageLoaded((WebView) general.findViewById(R.id.body_webview));
		// After the unpaid answer, only the Error title and the home button remain, and no
		// purchase is recorded.
		assertEquals(Arrays.asList("Error", mApp.getString(R.string.topup_home)), AppHarness.visibleTexts(general));
		assertTrue(mStorefront.purchasesOf(mMsisdn).isEmpty());
	}

	@Test
	public void oncePaidTheTopupBuysTheItemAndTheScreenStartsItsDownload() throws Exception {
		AppHarness.setting("offer_topup_on_insufficient_funds", true);
		AppHarness.startUp();
		Activity detail = AppHarness.openDetail(mApp, GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("308").build().execute());
		AppHarness.clickTwice((TwoClickButton) detail.findViewById(R.id.buy_item_button));
		Intent topupIntent = AppHarness.awaitNextStartedActivity(detail, 20000);

		// Payment is switched on only after the top-up screen has started, so the first purchase
		// was unpaid and led here, and the top-up's purchase is paid.
		mStorefront.setPaid(true);
		TopupAccountActivity topup = Robolectric.buildActivity(TopupAccountActivity.class, topupIntent).setup().get();
		pageLoaded((WebView) topup.findViewById(R.id.insufficient_funds_webview));
		((EditText) topup.findViewById(R.id.pin_editview)).setText("1234");
		topup.findViewById(R.id.continue_button).performClick();
		pageLoaded((WebView) topup.findViewById(R.id.body_webview));
		topup.findViewById(R.id.left_button).performClick();
		AppHarness.await("the top-up screen to finish", () -> topup.isFinishing());
		// The top-up buys the item at 0.99 USD.
		assertEquals(Collections.singletonList("1:308 0.99 USD"), mStorefront.purchasesOf(mMsisdn));

		// The top-up's result is handed back to the detail screen as the system would, which shows
		// the confirmation dialog and starts the download.
		shadowOf(detail).receiveResult(topupIntent, Activity.RESULT_OK, shadowOf(topup).getResultIntent());
		assertEquals(mApp.getString(R.string.topup_purchase_confirmation_title), AppHarness.awaitDialog().get(0));
		assertDownloadStarted(detail, "1:308");
	}

	@Test
	public void theFundsScreenShowsTheBalanceAndSendsARedeemCode() throws Exception {
		AppHarness.startUp();
		// The funds screen is opened by its explicit class name.
		FundsStatusActivity funds = Robolectric.buildActivity(FundsStatusActivity.class,
				new Intent().setClassName(mApp, "com.zaltadex.cds.activities.FundsStatusActivity")).setup().get();
		TextView balance = (TextView) funds.findViewById(R.id.remaining_balance_text);
		// The balance text is hidden until the line's balance arrives.
		AppHarness.await("the balance", () -> balance.getVisibility() == View.VISIBLE);
		assertEquals("Remaining balance: 5", balance.getText().toString());

		((EditText) funds.findViewById(R.id.code_edit_text)).setText("GIFT-1234");
		// Sending a redeem code while unpaid shows NOT_PAID as a toast and leaves the screen open.
		funds.findViewById(R.id.next_button).performClick();
		AppHarness.await("the stand-in's answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals(NOT_PAID, ShadowToast.getTextOfLatestToast());
		assertFalse(funds.isFinishing());
	}

	// ---------------------------------------------------------------------------------------------

	/** The purchase handed the item's download record to the download service. */
	private void assertDownloadStarted(Activity screen, String itemID) {
		// Skips started services without a "download_record" extra; the extra must equal the
		// record ID of the item's pending download record.
		Intent download = shadowOf(screen).getNextStartedService();
		while (download != null && !download.hasExtra("download_record")) {
			download = shadowOf(screen).getNextStartedService();
		}
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(mApp.getDownloadsManager().findPendingDownloadRecordByItemId(itemID).getRecordId().intValue(),
				download.getIntExtra("download_record", -1));
	}

	/** What the WebView reports once it has shown the page it is given. */
	private static void pageLoaded(WebView page) throws Exception {
		// Waits until the page data has been given and a WebViewClient is set. Robolectric's
		// WebView does not load pages, so onPageFinished is called here by hand.
		AppHarness.await("a page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null && shadowOf(page).getWebViewClient() != null);
		shadowOf(page).getWebViewClient().onPageFinished(page, null);
		AppHarness.settle(20);
	}

}
