/*
 * Follows deep links under DeeplinkActivity.root the way the system would. The package manager
 * must resolve each http link to DeeplinkActivity. That activity is then set up with the link, and
 * whatever it starts within 10 seconds is checked against the expected screen and id extra. One
 * test walks the link kinds, including page links that name only a screen. The other follows a
 * download link and checks that a pending download for the item was queued with the link's
 * purchase id.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.activities.DownloadTabActivity.DownloadListType;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.activities.homescreens.StackOfBannersHomeScreen;
import com.zaltadex.cds.activities.ringback.MyRingbackTabActivity;
import com.zaltadex.cds.activities.ringback.RBTDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

	/** Hands the link to the screen the manifest's filter names, as the system does, and returns what it opens. */
	private Intent follow(LwmMusicStoreApp app, String path) throws Exception {
		// "http:" goes before the root and the path is appended as is, query string included.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http:" + DeeplinkActivity.root + path));
		ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
		// This fails when the manifest's intent filter does not route the link to
		// DeeplinkActivity.
		assertEquals(DeeplinkActivity.class.getName(), handler.activityInfo.name);
		DeeplinkActivity link = Robolectric.buildActivity(DeeplinkActivity.class, view).setup().get();
		return AppHarness.awaitNextStartedActivity(link, 10000);
	}

	private void assertOpens(Class<?> screen, String extra, Object id, Intent opened) {
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		if (extra != null) {
			// equals compares types as well as values, so artist ids must be the Long 101L while
			// all the other ids are Strings.
			assertEquals(id, opened.getExtras().get(extra));
		}
	}

	@Test
	public void eachLinkOpensItsScreenForTheIdItCarries() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		// The src query parameter must not change which artist opens.
		assertOpens(ArtistTabActivity.class, "artist_id", 101L, follow(app, "artist/101?src=mail"));
		assertOpens(TrackDetailActivity.class, "track_id", "1:304", follow(app, "track/1:304"));
		assertOpens(RBTDetailActivity.class, "track_id", "11906545809212505", follow(app, "ringback/11906545809212505"));
		assertOpens(RingtoneDetailActivity.class, "track_id", "3:401", follow(app, "realtone/3:401"));
		assertOpens(BundleDetailActivity.class, "item_id", "8:1:701", follow(app, "bundle/8:1:701"));
		assertOpens(AlbumDetailActivity.class, "album_id", "7:201", follow(app, "album/7:201"));
		assertOpens(ChartListPageActivity.class, "chart_id", "11", follow(app, "chart/11"));
		assertOpens(StackOfBannersHomeScreen.class, null, null, follow(app, "page/home"));
		assertOpens(MyRingbackTabActivity.class, null, null, follow(app, "page/library/ringback"));
		assertOpens(HomeTabActivity.class, null, null, follow(app, "page/store/realtone"));
		// Following page/store/realtone changes more than the screen: it also switches the app's
		// content mode to ring tones.
		assertEquals(ContentMode.RING_TONES, app.getAppMode().getContentMode());
		// A page name the link handler does not know falls back to HomeScreenActivity.
		assertOpens(HomeScreenActivity.class, null, null, follow(app, "page/unknown"));
	}

	@Test
	public void theDownloadFormFetchesTheItemAndQueuesItsDownloadWithThePurchaseIdOfTheLink() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();

		assertOpens(DownloadTabActivity.class, null, null, follow(app, "track/1:304/dl?pid=P-77&cid=1"));

		// Only index 0 of the pending list is read, so this download has to be the first one
		// queued. Its transaction id must equal the link's pid, P-77.
		DownloadRecord queued = app.getDownloadsManager().getDownloadList(DownloadListType.DOWNLOAD_PENDING).get(0);
		assertEquals("1:304", queued.getContentItem().getItemID());
		assertEquals("P-77", queued.getTransactionID());
	}
}
