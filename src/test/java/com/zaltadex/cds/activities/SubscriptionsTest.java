/*
 * Runs the app's subscription screens under Robolectric: the list of offers and its detail with
 * subscribe, the upsell shown when buying a track, the list of the user's subscriptions with
 * unsubscribe, and renewing an ended ringback subscription before buying a tone. Each test signs
 * in with its own msisdn in the @Before method and releases it in the @After method. Tests that
 * seed the storefront stub do so before AppHarness.startUp, so the app reads that state when it
 * starts. Each step drives a view, lets the looper run through AppHarness.await, settle or
 * awaitDialog, then checks visible texts, dialogs or the subscription checker's offline answer.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltadex.catalog.client2.GetRingbackRequest;
import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.CreditStore;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.storefront.StorefrontServer;

/**
 * The subscription screens against the catalog stub (the subscriptions offered) and the storefront
 * stand-in (the user's subscriptions; unpaid unless a test says otherwise). Each test signs in with
 * a line number of its own, which the stand-in forgets after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

	/**
	 * The message that three tests expect in the error dialog whenever the storefront answers a
	 * purchase or subscription as unpaid.
	 */
	private static final String NOT_PAID = "The payment was not made.";

	private LwmMusicStoreApp mApp;
	private StorefrontServer mStorefront;
	private String mMsisdn;

	@Before
	public void signInWithOwnLine() throws Exception {
		mApp = AppHarness.app();
		mStorefront = AppHarness.sStorefront;
		mMsisdn = AppHarness.signInWithOwnLine(mApp);
	}

	@After
	public void undo() throws Exception {
		// Runs whatever the test's outcome, so one test's subscriptions do not carry over into the
		// next.
		AppHarness.forgetLine(mMsisdn);
	}

	@Test
	public void theOptionsListTheRingbackSubscriptionsAndSubscribingToOneShowsTheUnpaidAnswerAndOncePaidUpdatesTheCacheAndCredits()
			throws Exception {
		AppHarness.startUp();
		SubscriptionOptionsActivity options = Robolectric.buildActivity(SubscriptionOptionsActivity.class,
				SubscriptionOptionsActivity.createIntent(mApp, SubscriptionDTO.SubscriptionType.RINGBACK)).setup().get();
		// the catalog's ringback subscriptions still available (not the rental one, nor the one that ended in 2012)
		AppHarness.await("the offers", () -> options.findViewById(R.id.child_list) != null
				&& ((ListView) options.findViewById(R.id.child_list)).getAdapter() != null);
		ListView offers = (ListView) options.findViewById(R.id.child_list);
		// Only the first three texts are compared: the header, formatted with "ringback", then one
		// row for each offer as title and price.
		assertEquals(Arrays.asList(mApp.getString(R.string.subscription_required, "ringback"),
				"row: Five ringback tones each month | $1.99", "row: Forty ringback tones a year | $14.99"),
				AppHarness.visibleTexts(options.getWindow().getDecorView()).subList(0, 3));

		// a row opens its detail; Cancel goes back to the list
		shadowOf(offers).performItemClick(0);
		awaitDetail(options, "Ringback Club");
		options.findViewById(R.id.subscriptipon_cancel_button).performClick();
		AppHarness.settle(300);
		// Cancel must leave the options screen open, not finish it.
		assertFalse(options.isFinishing());
		// The list is looked up again after the detail was shown in between.
		shadowOf((ListView) options.findViewById(R.id.child_list)).performItemClick(1);
		assertEquals(Arrays.asList("Ringback Year Pass", "Forty ringback tones a year", "Cancel", "Subscribe"),
				awaitDetail(options, "Ringback Year Pass").subList(0, 4));
		View subscribe = options.findViewById(R.id.subscriptipon_submit_button);

		subscribe.performClick();
		// The first text of a dialog is its title, so this checks that Subscribe asks for
		// confirmation before anything is sent.
		assertEquals(mApp.getString(R.string.confirm_subscription_purchase_title), AppHarness.awaitDialog().get(0));
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
		// The refused subscription must leave the offline check unchanged.
		assertFalse(mApp.getSubscriptionChecker().isSubscribedNoNetwork(SubscriptionType.RINGBACK));

		// A one-element array lets the anonymous listener increment a count that belongs to the
		// test method.
		final int[] creditUpdates = { 0 };
		CreditStore.CreditsListener credits = new CreditStore.CreditsListener() {
			@Override
			public void creditsUpdated() {
				creditUpdates[0]++;
			}
		};
		mApp.getCreditStore().registerListener(credits);
		mStorefront.setPaid(true);
		// Clearing the recorded dialogs keeps the earlier error dialog from being taken for the
		// new confirmation.
		ShadowDialog.reset();
		subscribe.performClick();
		AppHarness.awaitDialog();
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// A paid subscription closes the options screen, so the test waits for that before it
		// checks the cache.
		AppHarness.await("the options screen to close", () -> options.isFinishing());
		assertTrue(mApp.getSubscriptionChecker().isSubscribedNoNetwork(4));
		assertFalse(mApp.getSubscriptionChecker().isSubscribedNoNetwork(1));
		// the subscription's credit (forty ringback tones) went into the credit store
		assertEquals(1, creditUpdates[0]);
		// Removes the listener so it does not outlive this test.
		mApp.getCreditStore().unregisterListener(credits);
	}

	@Test
	public void theUpsellListsTheSubscriptionsBesideTheSinglePurchase() throws Exception {
		// The setting is changed before startUp so the app reads it when it starts.
		AppHarness.setting("upsell_subscriptions", true);
		AppHarness.startUp();
		Activity detail = AppHarness.openDetail(mApp, GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("307").build().execute());
		AppHarness.clickTwice((TwoClickButton) detail.findViewById(R.id.buy_item_button));
		// Robolectric only records started activities, so the upsell intent is collected here and
		// its activity is built by hand.
		Intent upsellIntent = AppHarness.awaitNextStartedActivity(detail, 20000);

		SubscriptionUpsellActivity upsell = Robolectric.buildActivity(SubscriptionUpsellActivity.class, upsellIntent).setup().get();
		// The list's progress view going away marks the end of the subscriptions request.
		AppHarness.await("the subscriptions", () -> upsell.findViewById(R.id.list_progress).getVisibility() == View.GONE);
		List<String> texts = AppHarness.visibleTexts(upsell.getWindow().getDecorView());
		// containsAll ignores order and other texts; the single purchase appears as its label
		// joined to the price.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("row: Five ringback tones each month",
				"row: Listen to any song for a week", mApp.getString(R.string.single_purchase_label) + "$0.99")));

		ShadowDialog.reset();
		upsell.findViewById(R.id.buy_button).performClick();
		// Buying from the upsell while the storefront is unpaid ends in the same error as any
		// purchase.
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
	}

	@Test
	public void theStatusListShowsTheUsersSubscriptionsAndUnsubscribingRemovesOne() throws Exception {
		AppHarness.setting("enable_unsubscribe", true);
		mStorefront.giveSubscription(mMsisdn, SubscriptionType.RINGBACK);
		AppHarness.startUp();
		// The subscription given before startUp must already be known offline.
		assertTrue(mApp.getSubscriptionChecker().isSubscribedNoNetwork(SubscriptionType.RINGBACK));
		SubscriptionStatusListActivity status = Robolectric.buildActivity(SubscriptionStatusListActivity.class,
				new Intent(mApp, SubscriptionStatusListActivity.class)).setup().get();
		ListView list = (ListView) status.findViewById(R.id.child_list);
		AppHarness.await("the subscriptions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// The adapter builds the row directly, so its Unsubscribe button can be clicked without
		// laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		List<String> texts = AppHarness.visibleTexts(row);
		assertEquals("Ringback Club", texts.get(0));
		// Five credits is the amount the storefront's ringback subscription carries when given.
		assertTrue(texts.toString(), texts.contains("Credits left: 5"));
		assertTrue(texts.toString(), texts.contains("Unsubscribe"));

		row.findViewById(R.id.unsubscribe_button).performClick();
		assertEquals(mApp.getString(R.string.unsubscribe_title), AppHarness.awaitDialog().get(0));
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The row disappears only after the confirmed unsubscribe has been answered, so the test
		// polls for it.
		AppHarness.await("the row to go", () -> list.getAdapter().getCount() == 0);
		assertFalse(mApp.getSubscriptionChecker().isSubscribedNoNetwork(SubscriptionType.RINGBACK));
		// getSubscriptions returns an array; wrapping it in a list makes the empty result
		// comparable.
		assertEquals(Collections.<Subscription>emptyList(), Arrays.asList(mApp.getSubscriptionChecker().getSubscriptions(status)));
	}

	@Test
	public void buyingARingbackToneWithAnExpiredSubscriptionRenewsItFirstAndOncePaidBuysTheTone() throws Exception {
		// giveSubscription returns the identifier that expireSubscription needs, so the user
		// starts with a ringback subscription that has already ended.
		mStorefront.expireSubscription(mMsisdn, mStorefront.giveSubscription(mMsisdn, SubscriptionType.RINGBACK));
		AppHarness.startUp();
		Activity detail = AppHarness.openDetail(mApp,
				GetRingbackRequest.request().config(Configuration.getCatalogConfig()).itemID("11906545809212507").build().execute());
		TwoClickButton buy = (TwoClickButton) detail.findViewById(R.id.buy_item_button);

		// the renewal reaches the storefront: unpaid, its billing error as for any purchase
		renewOnBuying(buy);
		assertEquals(Arrays.asList("Error", NOT_PAID, "OK"), AppHarness.awaitDialog());
		// An unpaid renewal must not go on to buy the tone.
		assertTrue(mStorefront.purchasesOf(mMsisdn).isEmpty());
		// paid: renewed, then the tone is bought
		mStorefront.setPaid(true);
		renewOnBuying(buy);
		// Once the renewal is paid, a welcome dialog appears; confirming it leads to the tone's
		// purchase.
		assertEquals(mApp.getString(R.string.rbt_welcome_title), AppHarness.awaitDialog().get(0));
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHarness.await("the tone's purchase", () -> !mStorefront.purchasesOf(mMsisdn).isEmpty());
		// Each purchase record is expected to start with the item ID followed by a space.
		assertTrue(mStorefront.purchasesOf(mMsisdn).get(0).startsWith("11906545809212507 "));
		// The renewed subscription is reported active again.
		assertEquals("active", mApp.getSubscriptionChecker().getSubscriptions(detail)[0].getStatus());
	}

	// ---------------------------------------------------------------------------------------------

	/** Two taps on the buy button of a ringback tone, and Yes to the offer to renew the ringback subscription. */
	private void renewOnBuying(TwoClickButton buy) throws Exception {
		// Both taps are needed because TwoClickButton buys only on the second one; the renewal
		// offer then names its price.
		AppHarness.clickTwice(buy);
		assertEquals(Arrays.asList(mApp.getString(R.string.renew_rbt_subscription_title),
				"Your ringback subscription has ended. Renew it now for $1.99?"), AppHarness.awaitDialog().subList(0, 2));
		AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Lets the app run until the options screen shows the subscription's detail; @return the screen's texts. */
	private static List<String> awaitDetail(SubscriptionOptionsActivity options, String name) throws Exception {
		// Both conditions are needed: the title view appears before its text is filled, and the
		// name confirms which offer is shown.
		AppHarness.await(name, () -> options.findViewById(R.id.subscription_offer_title) != null
				&& AppHarness.visibleTexts(options.getWindow().getDecorView()).contains(name));
		// Only the fragment container's texts are returned, so the caller's list starts with the
		// detail's title.
		return AppHarness.visibleTexts(options.findViewById(R.id.fragment_container));
	}

}
