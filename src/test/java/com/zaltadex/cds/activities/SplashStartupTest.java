/*
 * Robolectric tests that start the launcher screen against the splash-message and storefront stubs
 * held by AppHarness, checking which activity starts next, which dialogs appear and what state the
 * app keeps. Each test gets an app from AppHarness.app, sometimes with setting overrides, then
 * stages stub data and the telephony line number. It then calls launch, press and next in that
 * order: launch waits for any earlier start-up task to end, press waits for a dialog with a given
 * title and clicks it, and next waits for the started intent. The mMessages list is shared by
 * messages() and undo(), so stub messages never outlive a test.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.zaltadex.android.player.activities.mymusic.MyMusicActivity;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;
import com.zaltadex.cds.application.Preferences;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.slidingmenu.SlidingMenuItem;
import com.zaltadex.cds.slidingmenu.StoreNavigationItem;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/** Start-up's branches from the launcher: splash messages, no network, the terms gate, sign-in errors, after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartupTest {

	/**
	 * Splash stub payloads whose message_type picks the branch. Informational and service_outage
	 * show dialogs that go on, force_upgrade sends the user to the market, and a type the app does
	 * not handle (survey) is ignored.
	 */
	private static final String INFORMATIONAL = "{\"message_type\":\"informational\",\"title\":\"New: ringback tones\",\"body\":\"Try them.\",\"mime_type\":\"text/plain\"}";
	private static final String OUTAGE = "{\"message_type\":\"service_outage\",\"title\":\"Store closed\",\"body\":\"Back at 04:00.\",\"mime_type\":\"text/plain\"}";
	private static final String UPGRADE = "{\"message_type\":\"force_upgrade\",\"title\":\"Please update\",\"body\":\"This version is too old.\",\"mime_type\":\"text/plain\"}";
	private static final String UNREADABLE = "{\"message_type\":\"survey\",\"title\":\"Tell us\",\"body\":\"?\",\"mime_type\":\"text/plain\"}";

	/**
	 * Messages this test currently has in the splash stub; undo removes them so later tests start
	 * with none.
	 */
	private final List<String> mMessages = new ArrayList<String>();

	@After
	public void undo() throws Exception {
		for (String message : mMessages) {
			AppHarness.sSplash.removeMessage(message);
		}
		// Resets the storefront stub's content modes and clears the unknown-user flag for the
		// number used by the unknown-user test.
		AppHarness.sStorefront.setContentModes();
		AppHarness.sStorefront.setUnknownUser("5550109002", false);
		// Reloading the app without overrides restores the settings after tests that pass
		// enable_eula or allow_unauthenticated_user.
		AppHarness.app(); // the shipped settings again
	}

	@Test
	public void splashMessagesContinueGoOfflineOrOpenTheMarketAndAnUnreadableAnswerIsIgnored() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		messages(INFORMATIONAL, OUTAGE);
		// Both dialogs must be answered in order, informational first; after the outage dialog the
		// user lands in My Music instead of the store.
		SplashActivity outage = launch(app);
		press("New: ringback tones", DialogInterface.BUTTON_POSITIVE);
		press("Store closed", DialogInterface.BUTTON_POSITIVE);
		assertEquals(MyMusicActivity.class.getName(), next(outage).getComponent().getClassName());

		messages(UPGRADE);
		SplashActivity upgrade = launch(app);
		press("Please update", DialogInterface.BUTTON_POSITIVE);
		Intent market = next(upgrade);
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
		// The splash finishes after opening this package's market page, so the old version does
		// not go on with start-up.
		assertTrue(upgrade.isFinishing());

		messages(UNREADABLE);
		// A message with an unhandled type shows no dialog, so start-up runs on to the configured
		// home page and initializes the store.
		assertEquals(Configuration.getHomePage().getName(), next(launch(app)).getComponent().getClassName());
		assertTrue(app.isStoreInitialized());
	}

	@Test
	public void withoutNetworkTheUserIsOfferedMyMusic() throws Exception {
		// (with terms still to accept, the terms gate asks for a network instead)
		LwmMusicStoreApp app = AppHarness.app("enable_eula=false");
		// A null active network makes the app's connectivity check see no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = launch(app);
		press(app.getString(R.string.network_unavailable), DialogInterface.BUTTON_POSITIVE);
		assertEquals(MyMusicActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void catalogTermsDeclinedFinishAcceptedAreStoredAndSentToTheStorefront() throws Exception {
		// The terms gate only runs with enable_eula=true. The line number is the msisdn later
		// looked up in the storefront stub.
		LwmMusicStoreApp app = AppHarness.app("enable_eula=true");
		line(app, "5550109001");
		SplashActivity declined = launch(app);
		AlertDialog terms = press(app.getString(R.string.terms_title), DialogInterface.BUTTON_NEGATIVE);
		// The terms text is shown in a WebView inside the dialog, checked through its last
		// loadDataWithBaseURL data.
		assertTrue(shadowOf((WebView) shadowOf(terms).getView()).getLastLoadDataWithBaseURL().data.contains("By using this store"));
		assertTrue(declined.isFinishing());
		// Declining ends start-up before the store is initialized, so the second launch starts
		// from scratch.
		assertFalse(app.isStoreInitialized());

		SplashActivity accepted = launch(app);
		press(app.getString(R.string.terms_title), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Configuration.getHomePage().getName(), next(accepted).getComponent().getClassName());
		// The accepted version is stored asynchronously, so this polls for up to 10 seconds,
		// settling 50 ms per round. After that it expects version 3 both locally and in the
		// storefront's user record.
		for (long end = System.currentTimeMillis() + 10000; Preferences.getAcceptedTermsVersion() == null && System.currentTimeMillis() < end;) {
			AppHarness.settle(50);
		}
		assertEquals(Integer.valueOf(3), Preferences.getAcceptedTermsVersion());
		assertTrue(storefrontUser("5550109001").contains("\"terms_version\":3"));
	}

	@Test
	public void anExpiredTokenIsRenewedAndSignInRetried() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		// the app holds a token from an earlier sign-in, which the storefront has since let expire
		app.getAuthenticationStrategy().getUserCredentials();
		AppHarness.sStorefront.expireTokens();
		assertEquals(Configuration.getHomePage().getName(), next(launch(app)).getComponent().getClassName());
		assertTrue(app.isUserAuthenticated());
	}

	@Test
	public void anUnknownUserStopsStartUpUnlessAllowedThenNeedsActivation() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		line(app, "5550109002");
		// Marks this msisdn unknown on the storefront stub. Without allow_unauthenticated_user,
		// the error dialog's neutral button ends start-up.
		AppHarness.sStorefront.setUnknownUser("5550109002", true);
		SplashActivity refused = launch(app);
		press(app.getString(R.string.dialog_error_title), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(refused.isFinishing());

		// Reloads settings on the same app. The unknown user now gets past start-up but is routed
		// to customer care and stays unauthenticated.
		AppHarness.app("allow_unauthenticated_user=true");
		assertEquals(CustomerCareActivity.class.getName(), next(launch(app)).getComponent().getClassName());
		assertFalse(app.isUserAuthenticated());
	}

	@Test
	public void afterSignInCapabilitiesCreditsAndSubscriptionsAreTakenAndTheScreenAskedForOpens() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		line(app, "5550109003");
		AppHarness.sStorefront.giveCredits("5550109003", 2, ContentItemType.TRACK);
		AppHarness.sStorefront.giveSubscription("5550109003", SubscriptionType.RINGBACK);
		AppHarness.sStorefront.setContentModes("track", "ringback");
		// a screen that needs the store sends the user through the splash screen first
		Intent restart = next(Robolectric.buildActivity(DownloadTabActivity.class).create().get());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();

		assertEquals(DownloadTabActivity.class.getName(), next(splash).getComponent().getClassName());
		// Storefront modes "track" and "ringback" map to FULL_TRACK_MUSIC and RINGBACK_TONES. The
		// sliding menu must hold store entries for exactly the enabled modes.
		assertEquals(EnumSet.of(ContentMode.FULL_TRACK_MUSIC, ContentMode.RINGBACK_TONES), Configuration.getEnabledModes());
		Set<ContentMode> menu = EnumSet.noneOf(ContentMode.class);
		for (SlidingMenuItem item : app.getMenuItems()) {
			if (item instanceof StoreNavigationItem) {
				menu.add(((StoreNavigationItem) item).getContentMode());
			}
		}
		assertEquals(Configuration.getEnabledModes(), menu);
		// without a network the ringback store entry only says so and the app stays in its mode
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Only the ringback entry is started. With no network, it must neither switch the app mode
		// nor start any activity.
		for (SlidingMenuItem item : app.getMenuItems()) {
			if (item instanceof StoreNavigationItem && ((StoreNavigationItem) item).getContentMode() == ContentMode.RINGBACK_TONES) {
				((StoreNavigationItem) item).startActivity(app);
			}
		}
		assertEquals(ContentMode.FULL_TRACK_MUSIC, app.getAppMode().getContentMode());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Credits and subscriptions fetched at sign-in are kept locally, so they can be read here
		// with the network off.
		assertEquals(2, app.getCreditStore().getCreditsForContentType(ContentItemType.TRACK));
		assertTrue(app.getSubscriptionChecker().isSubscribedNoNetwork(SubscriptionType.RINGBACK));
	}

	// HELPERS ///////////////////////////////////////////////////////////////////////////////////

	/** Replaces the splash stub's test messages with these. */
	private void messages(String... messages) {
		// Removes the old messages from the stub before clearing the list, so the stub and
		// mMessages stay in step.
		for (String message : mMessages) {
			AppHarness.sSplash.removeMessage(message);
		}
		mMessages.clear();
		for (String message : messages) {
			AppHarness.sSplash.addMessage(message);
			mMessages.add(message);
		}
	}

	/**
	 * Sets the telephony shadow's line-1 number to the msisdn that stub calls such as giveCredits
	 * and setUnknownUser refer to.
	 */
	private static void line(LwmMusicStoreApp app, String msisdn) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(msisdn);
	}

	/** Starts the launcher screen once the previous start-up has ended. */
	private static SplashActivity launch(LwmMusicStoreApp app) throws InterruptedException {
		// A non-null start-up task means an earlier start-up is still running, and a new splash
		// would overlap it. This waits in 20 ms settles with no time limit.
		while (app.getStartupTask() != null) {
			AppHarness.settle(20);
		}
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private static Intent next(android.app.Activity activity) throws InterruptedException {
		// Waits up to 20 seconds for the activity to start another, and fails with "nothing
		// started" if none does.
		Intent next = AppHarness.awaitNextStartedActivity(activity, 20000);
		assertNotNull("nothing started", next);
		return next;
	}

	/** Waits for the dialog of this title and presses one of its buttons, as the user would. */
	private static AlertDialog press(String title, int button) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be stale, hidden or a different one, so this keeps polling until a
		// showing dialog with exactly this title appears. It fails after 20 seconds.
		while (dialog == null || !dialog.isShowing() || !title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
			assertTrue("no dialog \"" + title + "\"", System.currentTimeMillis() < end);
			AppHarness.settle(20);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		dialog.getButton(button).performClick();
		// Settling after the click lets the button's handler and its follow-up work run before the
		// caller asserts.
		AppHarness.settle(20);
		return dialog;
	}

	/** The user as the storefront stub answers it. */
	private static String storefrontUser(String msisdn) throws Exception {
		// Asks the storefront stub on its local port for the user record of this msisdn.
		URL url = new URL("http://localhost:" + AppHarness.sStorefront.getPort() + "/store/user?cred.msisdn=" + msisdn);
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole response body as one token.
			return in.useDelimiter("\\A").next();
		}
	}
}
