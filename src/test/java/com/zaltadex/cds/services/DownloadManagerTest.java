/*
 * Drives the app's downloads end to end under Robolectric. A purchase is made through the app's
 * own PurchaseRequest against AppHarness.sStorefront, and a deep link turns it into a download
 * record plus a recorded start request. startRequestedServices hands that request to the single
 * DownloadService by calling onStartCommand directly. awaitStatus then polls the download
 * manager's lists until the record reaches the wanted status. Results are read from files under
 * Constants.MEDIA_PATH, the app's library, notifications and the rows of DownloadTabActivity's
 * tabs, while tearDown resets payment, the default user and the library tracks these tests create.
 */
package com.zaltadex.cds.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.DeeplinkActivity;
import com.zaltadex.cds.activities.DownloadTabActivity;
import com.zaltadex.cds.activities.DownloadTabActivity.DownloadListType;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.DownloadRecord.DownloadStatus;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.data.PurchaseRecord;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.lists.DownloadList;
import com.zaltadex.database.dto.Track;
import com.zaltadex.store.storefront.client.payment.PurchaseClient;
import com.zaltadex.store.storefront.client.payment.PurchaseRequest;
import com.zaltadex.store.storefront.client.user.PurchaseHistoryClient;
import com.zaltadex.store.storefront.dto.purchase.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The download manager: DownloadService started by the app's own download entries, the
 * DownloadTabActivity it reports to, and that screen's context menu, against the storefront stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private LwmMusicStoreApp mApp;
	private DownloadService mService;

	@Before
	public void setUp() throws Exception {
		mApp = AppHarness.app();
		// the service the app binds to, made by AppHarness before any record exists
		mService = AppHarness.sDownloadService;
		AppHarness.startUp();
	}

	@After
	public void tearDown() throws Exception {
		// Resets the payment flag and forgets the default line's user, so the next test does not
		// start from this test's storefront state.
		AppHarness.sStorefront.setPaid(false);
		AppHarness.sStorefront.forgetUser(AppHarness.sStorefront.getDefaultMsisdn());
		// the phone's music library and the files live on the memory card, which outlives a test
		AppHarness.forgetLibraryTracks(mApp, "1:301", "1:302", "1:303", "1:304", "1:305");
	}

	@Test
	public void aDeepLinkedPaidTrackDownloadsIntoTheLibraryAndShowsAsCompleted() throws Exception {
		// The intent returned is the one the deep-link screen started next; the first assertion
		// checks that it opens DownloadTabActivity.
		Intent downloads = deepLinkDownload("1:301", paidPurchase("track:301"));
		assertEquals(DownloadTabActivity.class.getName(), downloads.getComponent().getClassName());
		DownloadTabActivity screen = Robolectric.buildActivity(DownloadTabActivity.class, downloads).setup().get();
		// Robolectric records startService calls instead of running them, so the download only
		// begins once the recorded requests are delivered here.
		startRequestedServices();
		awaitStatus("1:301", DownloadStatus.DOWNLOAD_FINISHED);

		// The saved name is the track title, an underscore and the number after the colon in the
		// item ID: for "1:301", "Sunrise Avenue_301.m4a".
		File file = new File(Constants.MEDIA_PATH, "Sunrise Avenue_301.m4a");
		// The saved file must hold exactly the bytes of stubs/data/storefront/silence.mp3, even
		// though the name ends in .m4a.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/storefront/silence.mp3").toPath()), Files.readAllBytes(file.toPath()));
		Track track = mApp.getDownloadedTrackByItemID("1:301");
		assertEquals("Sunrise Avenue", track.getTitle());
		assertEquals("Morning Light", track.getAlbumName());
		assertEquals(file.getAbsolutePath(), track.getFileLocation());

		// Tab 1 lists completed downloads; only the start of the row is fixed, because the text
		// after "Downloaded: " is not pinned down.
		assertTrue(rows(screen, 1).get(0).startsWith("row: Ada Lark - Sunrise Avenue | Downloaded: "));
		// Notification id 1 carries the count of finished songs.
		assertEquals("1 song downloaded", shadowOf(shadowOf(notifications()).getNotification(1)).getContentTitle().toString());
	}

	@Test
	public void anUnpaidRecordIsNotDownloadedAndIsReportedCancelled() throws Exception {
		// A real paid purchase is made so the purchase ID exists with its download allowance, but
		// the record below is built with FeeState.UNPAID.
		String purchaseID = paidPurchase("track:304");
		TrackDTO track = GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID("1:304").build().execute();
		DownloadRecord unpaid = new DownloadRecord(System.currentTimeMillis(), new PurchaseRecord(track, purchaseID, "1", FeeState.UNPAID), "1");
		// initiateDownload on a freshly built screen queues the record and records the service
		// start request.
		Robolectric.buildActivity(DownloadTabActivity.class).setup().get().initiateDownload(unpaid);
		startRequestedServices();
		awaitStatus("1:304", DownloadStatus.DOWNLOAD_CANCELED);
		DownloadTabActivity screen = Robolectric.buildActivity(DownloadTabActivity.class).setup().get();

		// No bytes were received for the unpaid record, and the purchase's allowance is still at
		// its starting count of 3.
		assertEquals(0, unpaid.mCurrentSize);
		assertEquals(3, downloadsLeft(purchaseID));
		// The cancelled record stays on the in-progress tab and offers Retry.
		assertEquals("[row: The Night Owls - Night Drive | Download canceled | Retry]", rows(screen, 0).toString());
	}

	@Test
	public void downloadsRunOneAtATimeInOrderAndTheMenuCancelsPendingOnesAndRemovesThem() throws Exception {
		// All three purchases are deep-linked in order; only the first link's intent is kept to
		// build the screen.
		String running = paidPurchase("track:301");
		String waiting = paidPurchase("track:302");
		Intent downloads = deepLinkDownload("1:301", running);
		deepLinkDownload("1:302", waiting);
		deepLinkDownload("1:303", paidPurchase("track:303"));
		DownloadTabActivity screen;
		// the stand-in answers one request at a time under its own lock: holding it keeps the first download waiting
		synchronized (AppHarness.sStorefront) {
			// Every start request is delivered while the lock is held, so the three downloads are
			// queued before the first can get an answer.
			startRequestedServices();
			screen = Robolectric.buildActivity(DownloadTabActivity.class, downloads).setup().get();
			// The pause lets the service reach the point where it waits on the storefront before
			// its state is checked.
			AppHarness.settle(500);
			// one download runs, the first; the others wait
			assertEquals(DownloadStatus.DOWNLOAD_STARTED, record("1:301").getStatus());
			// The running download's notification has id 2001 and shows its track title.
			assertEquals("Sunrise Avenue", shadowOf(shadowOf(notifications()).getNotification(2001)).getContentTitle().toString());
			// The second row is waiting, and its action is Pause rather than Retry.
			assertEquals("row: Ada Lark - Paper Boats | Waiting to download | Pause", rows(screen, 0).get(1));

			chooseFromContextMenu(screen, 0, "Cancel download");
			// Cancelling row 0 keeps that row on the tab as cancelled, so row 1 is still "Paper
			// Boats".
			chooseFromContextMenu(screen, 1, "Cancel download");
		}
		// Leaving the synchronized block releases the storefront, and only the third download,
		// which was never cancelled, runs to the end.
		awaitStatus("1:303", DownloadStatus.DOWNLOAD_FINISHED);
		AppHarness.settle(500);

		assertEquals(DownloadStatus.DOWNLOAD_CANCELED, record("1:301").getStatus());
		assertEquals(DownloadStatus.DOWNLOAD_CANCELED, record("1:302").getStatus());
		// The cancelled waiting download never used its purchase's allowance.
		assertEquals(3, downloadsLeft(waiting));
		assertEquals(1, mApp.getDownloadsManager().getDownloadList(DownloadListType.DOWNLOAD_COMPLETED).size());
		assertEquals("[row: Ada Lark - Sunrise Avenue | Download canceled | Retry, row: Ada Lark - Paper Boats | Download canceled | Retry]",
				rows(screen, 0).toString());

		// "Remove from list" drops the second cancelled record; the first cancelled record stays
		// in the DOWNLOAD_PENDING list, which then holds one record.
		chooseFromContextMenu(screen, 1, "Remove from list");
		assertEquals("[row: Ada Lark - Sunrise Avenue | Download canceled | Retry]", rows(screen, 0).toString());
		assertEquals(1, mApp.getDownloadsManager().getDownloadList(DownloadListType.DOWNLOAD_PENDING).size());
	}

	@Test
	public void aRecordLeftPendingIsDownloadedWhenTheServiceStartsAgain() throws Exception {
		deepLinkDownload("1:305", paidPurchase("track:305"));
		// the start request never reached the service (the app was stopped); the next service start takes it up
		shadowOf(mApp).clearStartedServices();
		// A new DownloadService is only created and gets no onStartCommand, yet the pending record
		// finishes, so creating the service alone takes up waiting records.
		Robolectric.buildService(DownloadService.class).create();
		awaitStatus("1:305", DownloadStatus.DOWNLOAD_FINISHED);
		assertEquals("Streetlights", mApp.getDownloadedTrackByItemID("1:305").getTitle());
	}

	@Test
	public void anExpiredSignInAtTheDownloadIsRenewedAndTheDownloadCompletes() throws Exception {
		Intent downloads = deepLinkDownload("1:301", paidPurchase("track:301"));
		// The tokens expire after the purchase and the deep link, so only the download's own
		// requests meet the expired sign-in.
		AppHarness.sStorefront.expireTokens();
		Robolectric.buildActivity(DownloadTabActivity.class, downloads).setup();
		startRequestedServices();
		awaitStatus("1:301", DownloadStatus.DOWNLOAD_FINISHED);
		assertTrue(new File(Constants.MEDIA_PATH, "Sunrise Avenue_301.m4a").exists());
	}

	// ---------------------------------------------------------------------------------------

	/** A purchase the stand-in takes as paid, through the app's own purchase request. @return its id */
	private String paidPurchase(String mediaID) throws Exception {
		// Payment is switched on only around this one request, and the finally turns it off even
		// if the request throws, so the test's later requests stay unpaid.
		AppHarness.sStorefront.setPaid(true);
		try {
			return PurchaseRequest.newRequest().config(Configuration.getStorefrontConfig()).mediaID(mediaID).itemType("track")
					.encodingID("1").quotedPrice(new BigDecimal("0.99")).quotedCurrency("USD")
					.creditsUsage(PurchaseClient.CreditsUsage.NONE).paymentDetails(new HashMap<String, String>()).build()
					.execute(mApp.getAuthenticationStrategy().getUserCredentials()).getPurchaseID();
		} finally {
			AppHarness.sStorefront.setPaid(false);
		}
	}

	/** How many downloads of the purchase the stand-in still allows (3 before any). */
	private int downloadsLeft(String purchaseID) throws Exception {
		// Walks the signed-in user's purchase history and returns the remaining count of the first
		// purchase with this ID; an absent ID fails the test.
		for (Purchase purchase : new PurchaseHistoryClient(Configuration.getStorefrontConfig())
				.requestPurchaseHistory(mApp.getAuthenticationStrategy().getUserCredentials())) {
			if (purchase.getPurchaseId().equals(purchaseID)) {
				return purchase.getDownloadDetails().getRemaining();
			}
		}
		throw new AssertionError("no purchase " + purchaseID);
	}

	/** Opens the download deep link of a bought track; @return the screen it opens */
	private Intent deepLinkDownload(String trackID, String purchaseID) throws Exception {
		// For track "1:301" and purchase P the link is "http:" + DeeplinkActivity.root +
		// "track/1:301/dl?pid=P&cid=1".
		Uri link = Uri.parse("http:" + DeeplinkActivity.root + "track/" + trackID + "/dl?pid=" + purchaseID + "&cid=1");
		DeeplinkActivity deeplink = Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
		// Waits up to 10000 ms for the activity the deep-link screen starts.
		return AppHarness.awaitNextStartedActivity(deeplink, 10000);
	}

	/** Hands the service the start requests the app made, in their order, as the system does. */
	private void startRequestedServices() {
		Intent started;
		// Drains every recorded start request in order; requests for other services are dropped,
		// and each DownloadService request is delivered with flags 0 and start ID 1.
		while ((started = shadowOf(mApp).getNextStartedService()) != null) {
			if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
				mService.onStartCommand(started, 0, 1);
			}
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Searches the list of every DownloadListType and returns the first record whose content item
	 * ID matches, or null if there is none.
	 */
	private DownloadRecord record(String itemID) {
		for (DownloadListType list : DownloadListType.values()) {
			for (DownloadRecord record : mApp.getDownloadsManager().getDownloadList(list)) {
				if (record.getContentItem().getItemID().equals(itemID)) {
					return record;
				}
			}
		}
		return null;
	}

	private void awaitStatus(String itemID, DownloadStatus status) throws InterruptedException {
		// Polls every 50 ms for up to 15000 ms; the final assertion reports the last status seen
		// if the deadline passes first.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (record(itemID) == null || record(itemID).getStatus() != status)) {
			AppHarness.settle(50);
		}
		assertEquals(status, record(itemID).getStatus());
	}

	private static TabHost tabs(DownloadTabActivity screen) {
		return (TabHost) screen.findViewById(R.id.tab_set_host);
	}

	/** The download rows the screen's tab shows (0: in progress, 1: completed), not its empty-list message. */
	private static List<String> rows(DownloadTabActivity screen, int tab) {
		// The tab is switched first, because getCurrentView returns only the view of the tab on
		// show.
		tabs(screen).setCurrentTab(tab);
		ListView list = (ListView) tabs(screen).getCurrentView();
		// When the list shows its empty-list message the adapter is not a DownloadsAdapter, and
		// the result is an empty list.
		return list.getAdapter() instanceof DownloadList.DownloadsAdapter ? AppHarness.visibleTexts(list) : new ArrayList<String>();
	}

	/** Long-presses a row of the in-progress tab and chooses the menu item with this label. */
	private static void chooseFromContextMenu(DownloadTabActivity screen, int row, String label) throws InterruptedException {
		tabs(screen).setCurrentTab(0);
		ListView list = (ListView) tabs(screen).getCurrentView();
		ListAdapter adapter = list.getAdapter();
		// A fresh view is made for the row position and long-clicked, and the assertion requires
		// the long click to be handled.
		assertTrue(adapter.getView(row, null, list).performLongClick());
		AppHarness.settle(100);
		// The context menu is taken as the latest dialog; its items are matched by visible text,
		// the first match is clicked, and a missing label fails the test.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (AppHarness.visibleTexts(items.getView(i, null, menu.getListView())).contains(label)) {
				shadowOf(menu).clickOnItem(i);
				AppHarness.settle(300);
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}
}
