/*
 * Robolectric tests that open SettingsActivity under different settings, tap its rows and check
 * the dialogs, started intents, preferences and database rows that result, plus the help,
 * redownload, customer-care and alert screens. Settings are applied through configure, which puts
 * DEFAULTS before any change. After every test, undo sets the storefront unpaid, forgets BUYER,
 * removes the library track and ring tone the redownload test creates, restores the locale and
 * reloads DEFAULTS. row finds a settings row by its first visible text and returns its toggle when
 * one shows, dialogs are read through ShadowDialog.getLatestDialog, and back replays the return to
 * a screen.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.DownloadRecord.DownloadStatus;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.data.PurchaseRecord;
import com.zaltadex.cds.helpers.Library;
import com.zaltadex.cds.services.DownloadService;
import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;
import com.zaltadex.store.storefront.client.payment.PurchaseRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import stubs.media.MediaStoreProvider;

/**
 * Settings (the last item of the sliding menu) and the screens its rows open: help with the catalog stub's FAQ,
 * the terms, redownload of what the storefront stand-in holds as bought, and the system screens and intents; and
 * the customer care and system-styled alert screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The settings these tests change, at the values the app has without them (the shipped settings lack them). */
	private static final String[] DEFAULTS = { "enable_access_wifi_settings=false", "enable_rental_mode=false",
			"launch_language_settings_from_settings=false", "enable_send_feedback=false", "enable_unsubscribe=false",
			"enable_redownload=true" };

	/** A line only this class signs in with, so that what it buys touches no other test. */
	private static final String BUYER = "5550122001";

	/**
	 * The English FAQ text the help page must contain once the help text has loaded.
	 */
	private static final String FAQ_EN = "How do I buy a song? Tap its price. How do I set a ringback tone? Open My Ringback.";

	/**
	 * JUnit creates a new instance for each test, so this is the locale from before that test,
	 * which undo puts back.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void undo() throws Exception {
		// Purchases are made only on BUYER's line, so forgetting that user undoes them without
		// touching other lines.
		AppHarness.sStorefront.setPaid(false);
		AppHarness.sStorefront.forgetUser(BUYER);
		LwmMusicStoreApp app = (LwmMusicStoreApp) RuntimeEnvironment.getApplication();
		AppHarness.forgetLibraryTracks(app, "1:301");
		// Only the ring tone with source id 3:401 is removed, both its file and its database row.
		for (Ringtone ringtone : app.getMusicDatabaseAdapter().getRingtoneDAO().fetchList()) {
			if ("3:401".equals(ringtone.getSourceId())) {
				new File(ringtone.getFileLocation()).delete();
				app.getMusicDatabaseAdapter().getRingtoneDAO().deleteRingtone(ringtone.getId());
			}
		}
		Locale.setDefault(mLocale);
		configure();
	}

	@Test
	public void settingsFromTheMenuOpenHelpWithTheCatalogFaqAndTheEmptyRedownloadList() throws Exception {
		AppHarness.app();
		HomeTabActivity store = Robolectric.buildActivity(HomeTabActivity.class, AppHarness.startUp()).setup().get();
		ListView menu = AppHarness.slidingMenu(store.getWindow().getDecorView());
		// Settings is the last item of the sliding menu.
		int last = menu.getCount() - 1;
		menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);
		Intent opened = next(store);
		assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
		SettingsActivity settings = controller.get();

		// With DEFAULTS only, the Wi-Fi settings, subscriptions, language and feedback rows are
		// absent.
		assertEquals(Arrays.asList("row: About", "row: Help", "row: Terms and conditions", "row: Download over Wi-Fi only | OFF",
				"row: Synchronize library", "row: Download my purchases again", "row: Clear stored data"),
				AppHarness.visibleTexts(settings.findViewById(R.id.settings_list)));

		row(settings, "Help").performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(settings)).setup().get();
		// The FAQ text is loaded in the background, so the page is read after a wait.
		AppHarness.settle(1500);
		assertTrue(page(help, R.id.help_text), page(help, R.id.help_text).contains(FAQ_EN));

		// back on the settings, the next row answers again; nothing was bought on this line
		back(controller);
		row(settings, "Download my purchases again").performClick();
		RedownloadActivity redownload = Robolectric.buildActivity(RedownloadActivity.class, next(settings)).setup().get();
		AppHarness.settle(1500);
		// Nothing was bought on the harness's line, so the list shows only its empty message.
		assertEquals(Arrays.asList(settings.getString(R.string.empty_list_message)),
				AppHarness.visibleTexts(redownload.findViewById(android.R.id.content)));
	}

	@Test
	public void eachRowDoesWhatItsCodeSays() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		// The first four changes each add one optional row; the feedback row also needs an address
		// to send to.
		configure("enable_access_wifi_settings=true", "enable_rental_mode=true", "launch_language_settings_from_settings=true",
				"enable_send_feedback=true", "send_feedback_email_address=feedback@music.example");
		// Registers a media store provider so that sync has songs to read.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		assertEquals(Arrays.asList("row: About", "row: Help", "row: Terms and conditions", "row: Wi-Fi settings",
				"row: Download over Wi-Fi only | OFF", "row: Synchronize library", "row: Download my purchases again",
				"row: Clear stored data", "row: My subscriptions", "row: Language settings", "row: Send feedback"),
				AppHarness.visibleTexts(settings.findViewById(R.id.settings_list)));

		row(settings, "About").performClick();
		// The dialog's texts in screen order: its title first, then its rows.
		List<String> about = dialogTexts();
		assertEquals("Music Store", about.get(0));
		assertTrue(about.toString(), about.contains("row: Language | English (United States)"));
		assertTrue(about.toString(), about.contains("row: Package name | com.zaltadex.cds"));
		press(DialogInterface.BUTTON_POSITIVE);

		row(settings, "Terms and conditions").performClick();
		AppHarness.settle(1500);
		assertEquals(Arrays.asList("Terms and conditions", "OK"), dialogTexts());
		// The terms are in a web view inside the dialog, so the page is checked apart from the
		// dialog's texts.
		assertTrue(AppHarness.pageOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("By using this store you agree to pay for what you buy"));
		press(DialogInterface.BUTTON_POSITIVE);

		row(settings, "Wi-Fi settings").performClick();
		// The Wi-Fi row opens the system Wi-Fi screen; back brings the settings back to the front.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next(settings).getAction());
		back(controller);

		// sync: a song the media store has comes into the library, and leaves it when the media store no longer has it
		// (the sync takes the songs added between the last sync and now, in whole seconds)
		Thread.sleep(1000);
		ContentValues song = new ContentValues();
		song.put(MediaStore.Audio.Media.TITLE, "Side Loaded");
		song.put(MediaStore.Audio.Media.ARTIST, "Home Band");
		song.put(MediaStore.Audio.Media.ARTIST_ID, 7);
		song.put(MediaStore.Audio.Media.ALBUM, "Demos");
		song.put(MediaStore.Audio.Media.ALBUM_ID, 8);
		song.put(MediaStore.Audio.Media.DURATION, 180000);
		song.put(MediaStore.Audio.Media.TRACK, 1);
		song.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/side-loaded.mp3");
		// DATE_ADDED is in seconds: 5999 ms becomes 5 s.
		song.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		song.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		Uri sideLoaded = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		// The sync below then runs in a later second than the one the song was added in, so the
		// song falls inside its range.
		Thread.sleep(1100);
		sync(settings);
		// library shows the duration in seconds: 180000 ms gives 180.
		assertEquals(Arrays.asList("Side Loaded Home Band Demos 180"), library(app));
		app.getContentResolver().delete(sideLoaded, null, null);
		// The song is gone from the media store, so this sync removes it from the library.
		sync(settings);
		assertEquals(new ArrayList<String>(), library(app));

		// clear stored data: asked first, then the download service's answer empties the downloads list
		TrackDTO track = GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("301").build().execute();
		app.getDownloadsManager().addRecordToDownloadList(new DownloadRecord(System.currentTimeMillis(),
				new PurchaseRecord(track, "p1", "9", FeeState.NO_FEE), "9"));
		row(settings, "Clear stored data").performClick();
		assertEquals(Arrays.asList("Delete all stored data of the Music Store?", "Keep", "Delete"), dialogTexts());
		// NEGATIVE is "Keep": the pending download stays.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, pendingDownloads(app));
		row(settings, "Clear stored data").performClick();
		// POSITIVE is "Delete": the pending list ends up empty.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, pendingDownloads(app));

		// in rental mode, the subscription status is a dialog
		row(settings, "My subscriptions").performClick();
		// Only the first four texts are compared; the dialog has more after them.
		assertEquals(Arrays.asList("Music Store", "row: Subscription active | No", "row: Subscription ends | No information",
				"row: Last checked | No information"), dialogTexts().subList(0, 4));
		press(DialogInterface.BUTTON_POSITIVE);

		row(settings, "Send feedback").performClick();
		// The feedback row starts a chooser, and the mail intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = next(settings);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("feedback@music.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Music Store feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		back(controller);

		// language: the system's language screen; the language chosen there is the app's when the user is back
		row(settings, "Language settings").performClick();
		// The language row opens a fixed component of the system settings.
		assertEquals("com.android.settings/.LanguageSettings", next(settings).getComponent().flattenToShortString());
		// Changing the qualifiers stands for the user picking French there; About then reports
		// French after the return.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		back(controller);
		row(settings, "About").performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("row: Language | fran\u00e7ais (France)"));
		press(DialogInterface.BUTTON_POSITIVE);

		// the storefront of store 112 has the subscriptions' screen and the account balance
		configure("store_id=112", "enable_unsubscribe=true");
		// A new settings screen is built to read its rows under the settings just loaded.
		ActivityController<SettingsActivity> metroController = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity metro = metroController.get();
		List<String> rows = AppHarness.visibleTexts(metro.findViewById(R.id.settings_list));
		// Only the last three rows are compared.
		assertEquals(rows.toString(), Arrays.asList("row: Clear stored data", "row: My subscriptions", "row: Account balance"),
				rows.subList(rows.size() - 3, rows.size()));
		row(metro, "My subscriptions").performClick();
		assertEquals(SubscriptionStatusListActivity.class.getName(), next(metro).getComponent().getClassName());
		back(metroController);
		row(metro, "Account balance").performClick();
		assertEquals(FundsStatusActivity.class.getName(), next(metro).getComponent().getClassName());
	}

	@Test
	public void theWifiOnlyChoiceIsSavedAndShownOnTheNextVisit() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		// The choice is stored under the key download_through_wifi in this preferences file.
		SharedPreferences preferences = app.getSharedPreferences("pref_download_through_wifi", Context.MODE_PRIVATE);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		// row returns the toggle here, so the click flips the choice.
		row(settings, "Download over Wi-Fi only").performClick();
		assertTrue(preferences.getBoolean("download_through_wifi", false));
		// A new screen reads the stored choice back and shows ON.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(AppHarness.visibleTexts(again.findViewById(R.id.settings_list)).contains("row: Download over Wi-Fi only | ON"));

		row(again, "Download over Wi-Fi only").performClick();
		// The default true in this call shows that false was stored, not that the key is missing.
		assertFalse(preferences.getBoolean("download_through_wifi", true));
	}

	@Test
	public void helpShowsTheFaqInThePhonesLanguageAndTheBundledTextOffline() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		// French is set before the help screen is built, so the page is requested in French.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		HelpActivity french = Robolectric.buildActivity(HelpActivity.class).setup().get();
		AppHarness.settle(1500);
		assertTrue(page(french, R.id.help_text), page(french, R.id.help_text).contains("Comment acheter une chanson ? Touchez son prix."));

		// With no active network the help screen does not load the FAQ and shows the help_text
		// string in the HTML wrapper instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HelpActivity offline = Robolectric.buildActivity(HelpActivity.class).setup().get();
		AppHarness.settle(500);
		assertEquals("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>"
				+ app.getString(R.string.help_text) + "</body></html>", page(offline, R.id.help_text));
	}

	@Test
	public void redownloadWithoutASignInShowsTheEmptyListInsteadOfTheSpinner() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits up to 20 s for the splash to start the next screen, so the start-up sign-in has
		// finished before the token is dropped.
		assertNotNull(AppHarness.awaitNextStartedActivity(splash, 20000));
		// the token is dropped, as an answer "token expired" does, and the storefront is out of
		// reach: the sign-in fails before the request is sent
		app.getAuthenticationStrategy().handleAuthenticationError("AUTHENTICATION_TOKEN_EXPIRED");
		// The port is kept so the finally block restarts the storefront where later tests expect
		// it.
		int port = AppHarness.sStorefront.getPort();
		AppHarness.sStorefront.stop();
		try {
			// The list must show its empty message and not stay on its spinner.
			RedownloadActivity redownload = Robolectric.buildActivity(RedownloadActivity.class).setup().get();
			AppHarness.settle(1500);
			assertEquals(Arrays.asList(app.getString(R.string.empty_list_message)),
					AppHarness.visibleTexts(redownload.findViewById(android.R.id.content)));
		} finally {
			AppHarness.sStorefront.start(port);
		}
	}

	@Test
	public void redownloadListsWhatWasBoughtAndATapQueuesItsDownloadAgain() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(BUYER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(AppHarness.awaitNextStartedActivity(splash, 20000));
		// The storefront is set to take payment before track 301 is bought with the signed-in
		// user's credentials.
		AppHarness.sStorefront.setPaid(true);
		PurchaseRequest.newRequest().config(Configuration.getStorefrontConfig()).mediaID("301").itemType("track").encodingID("9")
				.quotedPrice(new BigDecimal("0.99")).quotedCurrency("USD").paymentDetails(new HashMap<String, String>()).build()
				.execute(app.getAuthenticationStrategy().getUserCredentials(splash));

		RedownloadActivity redownload = Robolectric.buildActivity(RedownloadActivity.class).setup().get();
		AppHarness.settle(1500);
		ListView list = (ListView) redownload.findViewById(R.id.listView1);
		// One bought track, with three downloads left.
		assertEquals(Arrays.asList("row: Sunrise Avenue | Ada Lark | Downloads left: 3"), AppHarness.visibleTexts(list));

		// Drains the services start-up started, so the next one popped is the one the tap starts.
		while (shadowOf(app).getNextStartedService() != null) {
			// passes over the services start-up started
		}
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// The record's id comes in the "download_record" extra; -1 stands for a missing extra and
		// finds no record.
		DownloadRecord queued = app.getDownloadsManager().findDowloadRecordById(service.getIntExtra("download_record", -1));
		assertTrue(queued.isRedownload());
		assertEquals("Sunrise Avenue", queued.getContentItem().getTitle());
		assertEquals("1:301", queued.getContentItem().getItemID());
		assertEquals(FeeState.NO_FEE, queued.getFeeState());

		// it downloads into My Music with its album, as the one row of the item it was bought as, which the store shows owned
		AppHarness.sDownloadService.onStartCommand(service, 0, 1);
		// Waits until the download ends, finished or canceled, and then requires that it finished.
		AppHarness.await("the download", () -> queued.getStatus() == DownloadStatus.DOWNLOAD_FINISHED
				|| queued.getStatus() == DownloadStatus.DOWNLOAD_CANCELED);
		assertEquals(DownloadStatus.DOWNLOAD_FINISHED, queued.getStatus());
		List<String> songs = new ArrayList<String>();
		for (Track track : LwmDatabaseAdapter.getInstance(app).getAllTracksList()) {
			songs.add(track.getSourceId() + " " + track.getTitle() + " " + track.getPrimaryArtistName() + " " + track.getAlbumName()
					+ " " + track.getTrackNumber());
		}
		// The one track row has the album and track number of the catalog item.
		assertEquals(Arrays.asList("1:301 Sunrise Avenue Ada Lark Morning Light 1"), songs);
		assertEquals(Library.LibraryState.AVAILABLE, app.getLibrary().getLibraryState("1:301"));

		// a bought ring tone downloads again into My Ringtones, registered with the media store, as one row however often
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		PurchaseRequest.newRequest().config(Configuration.getStorefrontConfig()).mediaID("3:401").itemType("realtone").encodingID("9")
				.quotedPrice(new BigDecimal("1.99")).quotedCurrency("USD").paymentDetails(new HashMap<String, String>()).build()
				.execute(app.getAuthenticationStrategy().getUserCredentials(splash));
		// Three passes: the ring tone shows 3, 2 and then 1 downloads left, and the first two
		// passes each redownload it. The track row stays at 2, after its one redownload above.
		for (int left = 3; left >= 1; left--) {
			list = (ListView) Robolectric.buildActivity(RedownloadActivity.class).setup().get().findViewById(R.id.listView1);
			AppHarness.settle(1500);
			assertEquals(Arrays.asList("row: Sunrise Avenue | Ada Lark | Downloads left: 2",
					"row: Sunrise Avenue | Ada Lark | Downloads left: " + left), AppHarness.visibleTexts(list));
			if (left > 1) {
				// Building the redownload screen can start the service, so those starts are
				// drained before the tap.
				while (shadowOf(app).getNextStartedService() != null) {
					// passes over the screen's own start of the service
				}
				// Position 1 is the ring tone, the row below the track.
				list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
				Intent again = shadowOf(app).getNextStartedService();
				DownloadRecord tone = app.getDownloadsManager().findDowloadRecordById(again.getIntExtra("download_record", -1));
				AppHarness.sDownloadService.onStartCommand(again, 0, 1);
				AppHarness.await("the download", () -> tone.getStatus() == DownloadStatus.DOWNLOAD_FINISHED
						|| tone.getStatus() == DownloadStatus.DOWNLOAD_CANCELED || tone.getStatus() == DownloadStatus.DOWNLOAD_FAILED);
				assertEquals(DownloadStatus.DOWNLOAD_FINISHED, tone.getStatus());
				List<String> tones = new ArrayList<String>();
				for (Ringtone ringtone : app.getMusicDatabaseAdapter().getRingtoneDAO().fetchList()) {
					tones.add(ringtone.getSourceId() + " " + ringtone.getTitle() + " " + ringtone.getPrimaryArtistName() + " "
							+ new File(ringtone.getFileLocation()).getParentFile().getName() + " " + (ringtone.getAndroidMediaURI() != null));
				}
				// Two redownloads still leave one row, whose file lies in the Ringtones folder and
				// which has a media URI.
				assertEquals(Arrays.asList("3:401 Sunrise Avenue Ada Lark Ringtones true"), tones);
			}
		}
	}

	@Test
	public void customerCareAndTheSystemStyledAlertShowTheirTextAndCloseWithIt() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		CustomerCareActivity care = Robolectric.buildActivity(CustomerCareActivity.class, new Intent(app, CustomerCareActivity.class))
				.setup().get();
		// The care text is in a web view; the reject action closes the screen.
		assertTrue(page(care, R.id.webViewText).contains(app.getString(R.string.customer_care_text)));
		care.findViewById(R.id.textViewReject).performClick();
		assertTrue(care.isFinishing());

		// The alert is asked for by its action and opened in the error type with code 508 and a
		// message.
		Intent alert = new Intent(AlertDialogActivity.ACTION).setPackage(app.getPackageName())
				.putExtra(AlertDialogActivity.ARG_TYPE, AlertDialogActivity.Types.TYPE_ERROR_DIALOG.ordinal())
				.putExtra(AlertDialogActivity.ARG_ERRORCODE, 508).putExtra(AlertDialogActivity.ARG_ERRORMESSAGE, "The card is full.");
		// The action is resolved through the manifest and the intent is given the component found.
		alert.setComponent(app.getPackageManager().resolveActivity(alert, 0).getComponentInfo().getComponentName());
		AlertDialogActivity alertScreen = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
		// The error type shows "Download failed" as its title, the message, and an OK button.
		assertEquals(Arrays.asList("Download failed", "The card is full.", "OK"), dialogTexts());
		// NEUTRAL is the OK button, which finishes the alert's screen.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(alertScreen.isFinishing());
	}

	// HELPERS //////////////////////////////////////////////////////////////////////////////////////

	/** The shipped settings pointed at the stubs, with DEFAULTS and then the given key=value changes. */
	private static void configure(String... changes) throws Exception {
		// DEFAULTS come first and the changes after them in the list passed to AppHarness.app.
		List<String> all = new ArrayList<String>(Arrays.asList(DEFAULTS));
		all.addAll(Arrays.asList(changes));
		AppHarness.app(all.toArray(new String[0]));
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The settings row showing this label, as the list shows it. */
	private static View row(SettingsActivity settings, String label) {
		ListView list = (ListView) settings.findViewById(R.id.settings_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The label is the row's first visible text; a row with no visible text would throw
			// here.
			if (AppHarness.visibleTexts(row).get(0).equals(label)) {
				// When the row shows a toggle, the toggle is returned, so a click changes the
				// setting.
				return row.findViewById(R.id.toggle_button).getVisibility() == View.VISIBLE ? row.findViewById(R.id.toggle_button) : row;
			}
		}
		// A missing label fails the test with the rows that are shown.
		throw new AssertionError("no row " + label + " in " + AppHarness.visibleTexts(list));
	}

	/** The HTML last loaded into the web view. */
	private static String page(Activity activity, int webView) {
		// The data of the last loadDataWithBaseURL call on that web view.
		return shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps the sync row and waits for its progress dialog to close. */
	private static void sync(SettingsActivity settings) throws InterruptedException {
		row(settings, "Synchronize library").performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits at most 100 times 50 ms, 5 s, for the progress dialog to close.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			AppHarness.settle(50);
		}
		assertFalse(progress.isShowing());
	}

	/** The songs of the app's music database taken from the media store: "title artist album seconds". */
	private static List<String> library(Context context) {
		List<String> songs = new ArrayList<String>();
		for (Track track : LwmDatabaseAdapter.getInstance(context).getAllTracksList()) {
			// Only tracks with the source ANDROID are listed, those taken from the media store by
			// sync; downloaded store tracks are left out.
			if ("ANDROID".equals(track.getSource())) {
				songs.add(track.getTitle() + " " + track.getPrimaryArtistName() + " " + track.getAlbumName() + " " + track.getDurationAsInt());
			}
		}
		return songs;
	}

	/** Presses a button of the dialog shown last. */
	private static void press(int button) throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The wait lets the button's handlers and the work they start run before the result is
		// read.
		AppHarness.settle(300);
	}

	/** The user comes back to the screen from the one it opened. */
	private static void back(ActivityController<?> controller) {
		// The lifecycle calls of a screen that comes back to the front, so its restart and resume
		// work runs again.
		controller.pause().stop().restart().start().resume();
	}

	private static int pendingDownloads(LwmMusicStoreApp app) {
		return app.getDownloadsManager().getDownloadList(DownloadTabActivity.DownloadListType.DOWNLOAD_PENDING).size();
	}

	private static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that has closed gives an empty list.
		return dialog.isShowing() ? AppHarness.visibleTexts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
	}

}
