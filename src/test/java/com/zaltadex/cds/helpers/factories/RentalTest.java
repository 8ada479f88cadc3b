/*
 * Drives rental mode through real activities under Robolectric. A subscriber confirms the charge
 * and rents a track, which downloads as a .koz file whose stored key only the rental database key
 * opens, and which plays back as the plain audio. A user without the subscription is sent to
 * customer care until the cache alarm records one. An expired subscription, or a clock set back,
 * makes playback fail with SubscriptionNotValidException. setUp turns rental mode on and tearDown
 * turns it off, and both forget the three test tracks so that no test sees another's rentals.
 */
package com.zaltadex.cds.helpers.factories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TabHost;

import com.zaltadex.android.player.MusicLibraryFixture;
import com.zaltadex.android.player.content.ContentResolverFactory;
import com.zaltadex.android.player.exceptions.SubscriptionNotValidException;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.CustomerCareActivity;
import com.zaltadex.cds.activities.DeeplinkActivity;
import com.zaltadex.cds.activities.DownloadTabActivity;
import com.zaltadex.cds.activities.TrackDetailActivity;
import com.zaltadex.cds.application.Preferences;
import com.zaltadex.cds.data.DownloadRecord.DownloadStatus;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.receivers.SubscriptionCacheReceiver;
import com.zaltadex.cds.services.DownloadService;
import com.zaltadex.database.KeyEncryptionHelper;
import com.zaltadex.database.dto.Track;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Rental mode: the rent button of RentalModeBasedStrategy, the subscription checks of
 * SubscriptionChecker, the subscription cache alarm, the encrypted rental download and its playback
 * through KozContentResolver, against the storefront stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalTest {

	/**
	 * The unencrypted audio expected back after playback decrypts the file. It is read once when
	 * the class loads.
	 */
	private static final byte[] AUDIO = read(new File("stubs/data/storefront/silence.mp3"));

	private LwmMusicStoreApp mApp;
	private DownloadService mService;
	/**
	 * The storefront's default subscriber number. Each test sets this user's subscription and
	 * tearDown forgets the user.
	 */
	private String mMsisdn;

	@Before
	public void setUp() throws Exception {
		mApp = AppHarness.app();
		mMsisdn = AppHarness.sStorefront.getDefaultMsisdn();
		AppHarness.app("enable_rental_mode=true");
		mService = AppHarness.sDownloadService;
		MusicLibraryFixture.bindPlayerService(mApp);
		// Forgetting the tracks here as well as in tearDown means each test starts with none of
		// the three in the library.
		AppHarness.forgetLibraryTracks(mApp, "1:301", "1:302", "1:303");
	}

	@After
	public void tearDown() throws Exception {
		AppHarness.app("enable_rental_mode=false");
		AppHarness.restoreSettings();
		AppHarness.sStorefront.forgetUser(mMsisdn);
		AppHarness.forgetLibraryTracks(mApp, "1:301", "1:302", "1:303");
	}

	@Test
	public void aRentalSubscriberConfirmsTheChargeAndRentsATrackThatDownloadsEncryptedAndPlays() throws Exception {
		// With enable_aoc set, the rent button asks the user to confirm the charge before renting.
		AppHarness.setting("enable_aoc", true);
		AppHarness.sStorefront.giveSubscription(mMsisdn, SubscriptionType.RENTAL);
		AppHarness.startUp();
		TrackDetailActivity detail = openTrack("1:301");
		// the charge confirmation shows the item's price: Cancel rents nothing, Buy rents
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			// Clears recorded dialogs so that awaitDialog and getLatestDialog see only this pass's
			// dialog.
			ShadowDialog.reset();
			detail.findViewById(R.id.rental_button).performClick();
			assertEquals(Arrays.asList("Confirm purchase", "Cancel", "Buy"), AppHarness.awaitDialog());
			assertTrue(AppHarness.pageOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
					.contains("You will be charged $0.99 for this item."));
			AppHarness.clickDialogButton(button);
			AppHarness.settle(500);
			// Cancel must leave no pending download record for the item, and Buy must leave one.
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, mApp.getDownloadsManager().findPendingDownloadRecordByItemId("1:301") != null);
		}
		awaitDownload("1:301");

		File koz = new File(Constants.DRM_MEDIA_PATH, "Sunrise Avenue_301.koz");
		// The file must be bigger than the plain audio, so it is not a plain copy of it.
		assertTrue(koz.length() > AUDIO.length);
		Track track = mApp.getDownloadedTrackByItemID("1:301");
		assertEquals(koz.getAbsolutePath(), track.getFileLocation());
		// the track's key is kept under the rental database key, the user's id
		assertEquals(mApp.getUser_2().getID(), Preferences.getRentalDatabaseKey());
		assertNotNull(track.getKey());
		// Initialising KeyEncryptionHelper with any other key must make getKey throw
		// IllegalStateException. The finally block restores the rental key so that playback below
		// can read the key again.
		KeyEncryptionHelper.init("another key");
		try {
			track.getKey();
			fail("the stored key opened with another key");
		} catch (IllegalStateException expected) {
		} finally {
			KeyEncryptionHelper.init(Preferences.getRentalDatabaseKey());
		}

		// the Downloads screen's play button: the player decrypts the file through KozInputStream
		DownloadTabActivity downloads = Robolectric.buildActivity(DownloadTabActivity.class).setup().get();
		TabHost tabs = (TabHost) downloads.findViewById(R.id.tab_set_host);
		// Tab 1 is the completed downloads list, and row 0 is taken to be the track just rented.
		tabs.setCurrentTab(1);
		ListView completed = (ListView) tabs.getCurrentView();
		completed.getAdapter().getView(0, null, completed).findViewById(R.id.play_btn).performClick();
		// Playback writes the decrypted audio to this .lwm file. The loop waits up to 5 seconds
		// for it to appear, and the extra settle gives the write time to finish before the bytes
		// are compared.
		File played = new File(mApp.getFilesDir(), "Sunrise Avenue_301.lwm");
		long end = System.currentTimeMillis() + 5000;
		while (!played.exists() && System.currentTimeMillis() < end) {
			AppHarness.settle(50);
		}
		AppHarness.settle(300);
		assertArrayEquals(AUDIO, read(played));
		assertEquals("Sunrise Avenue", mApp.getLwmPlayer().getPlayqueue().getCurrentSong().getTitle());
	}

	@Test
	public void withoutARentalSubscriptionTheRentButtonOpensCustomerCareUntilTheCacheAlarmSeesOne() throws Exception {
		AppHarness.startUp();
		TrackDetailActivity detail = openTrack("1:302");
		detail.findViewById(R.id.rental_button).performClick();
		// Without a rental subscription the button starts CustomerCareActivity instead of renting.
		Intent next = AppHarness.awaitNextStartedActivity(detail, 5000);
		assertEquals(CustomerCareActivity.class.getName(), next.getComponent().getClassName());
		// Any service starts the click asked for are handed to DownloadService first. A null
		// pending record then shows that no rental was queued, and not merely that the service
		// never ran.
		startRequestedServices();
		assertNull(mApp.getDownloadsManager().findPendingDownloadRecordByItemId("1:302"));

		// subscribed elsewhere: the repeating alarm set at start-up refreshes the subscription cache
		AppHarness.sStorefront.giveSubscription(mMsisdn, SubscriptionType.RENTAL);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm must target SubscriptionCacheReceiver and must repeat, with an
		// interval above zero. Firing it by hand lets the receiver pick up the subscription just
		// given.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(SubscriptionCacheReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.interval > 0);
		alarms.fireAlarm(alarm);
		long end = System.currentTimeMillis() + 5000;
		// A negative end date means no rental subscription is cached. The loop waits up to 5
		// seconds for the receiver to store one.
		while (Preferences.getSubscriptionEndDate(SubscriptionType.RENTAL) < 0 && System.currentTimeMillis() < end) {
			AppHarness.settle(50);
		}

		// The same button on the same screen now rents, because the cache holds the subscription.
		detail.findViewById(R.id.rental_button).performClick();
		awaitDownload("1:302");
		assertTrue(new File(Constants.DRM_MEDIA_PATH, "Paper Boats_302.koz").exists());
	}

	@Test
	public void anExpiredRentalOrAClockSetBackRefusesPlayback() throws Exception {
		AppHarness.sStorefront.giveSubscription(mMsisdn, SubscriptionType.RENTAL);
		AppHarness.startUp();
		openTrack("1:303").findViewById(R.id.rental_button).performClick();
		awaitDownload("1:303");
		Track track = mApp.getDownloadedTrackByItemID("1:303");
		// Both cases below set times relative to this single reading of the clock.
		long now = System.currentTimeMillis();

		// the end date of the rental subscription has passed
		long endDate = Preferences.getSubscriptionEndDate(SubscriptionType.RENTAL);
		// The end date is set a minute before now, so the subscription has lapsed.
		Preferences.updateSubscription(SubscriptionType.RENTAL, now - 60000, now - 120000);
		assertPlaybackRefused(track);

		// the clock was set back an hour since the subscription and the clock were last checked
		Preferences.updateSubscription(SubscriptionType.RENTAL, endDate, now + 3600000);
		Preferences.setTimeSheriff(SubscriptionType.RENTAL, now + 3600000);
		assertPlaybackRefused(track);
		// canPlayDrmContent must also refuse, given a null argument, while the clock reads as set
		// back.
		assertFalse(mApp.getSubscriptionChecker().canPlayDrmContent(null));
	}

	// ---------------------------------------------------------------------------------------

	private void assertPlaybackRefused(Track track) throws Exception {
		try {
			// The resolver chosen for the track must throw SubscriptionNotValidException from
			// getFD instead of returning a descriptor.
			ContentResolverFactory.getContentResolver(mApp.getLwmPlayer(), track).getFD(mApp, track);
			fail("played without a valid rental subscription");
		} catch (SubscriptionNotValidException expected) {
		}
	}

	/** The track's screen, opened through the app's track deep link. */
	private TrackDetailActivity openTrack(String trackID) throws Exception {
		// The link is "http:", then DeeplinkActivity.root, then "track/" and the id. Robolectric
		// only records the activity that the deep link screen starts, so the test builds
		// TrackDetailActivity from that recorded intent.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http:" + DeeplinkActivity.root + "track/" + trackID));
		DeeplinkActivity deeplink = Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get();
		TrackDetailActivity detail = Robolectric.buildActivity(TrackDetailActivity.class,
				AppHarness.awaitNextStartedActivity(deeplink, 10000)).setup().get();
		AppHarness.settle(1000);
		return detail;
	}

	/** Hands the download service the start requests the app made, as the system does. */
	private void startRequestedServices() {
		Intent started;
		// Drains every queued service start. Starts meant for any other service are dropped
		// without running.
		while ((started = shadowOf(mApp).getNextStartedService()) != null) {
			if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
				// Every request is run with flags 0 and start id 1.
				mService.onStartCommand(started, 0, 1);
			}
		}
	}

	private void awaitDownload(String itemID) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// Polls for up to 15 seconds and feeds queued service starts to the download service each
		// round, because Robolectric does not run started services by itself.
		while (System.currentTimeMillis() < end && mApp.getDownloadsManager().findFinishedDownloadRecordByItemId(itemID) == null) {
			AppHarness.settle(50);
			startRequestedServices();
		}
		// If the deadline passes with no finished record, the lookup returns null and this line
		// throws a NullPointerException instead of an assertion message.
		assertEquals(DownloadStatus.DOWNLOAD_FINISHED, mApp.getDownloadsManager().findFinishedDownloadRecordByItemId(itemID).getStatus());
	}

	/**
	 * The IOException is rethrown unchecked so that read can initialise the static AUDIO field.
	 */
	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
