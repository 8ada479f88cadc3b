/*
 * Drives the catalog browsing screens after a real start-up: the genres menu, chart pages with
 * their rows and buttons, paged loading, the empty state, the detail screen each row type opens,
 * and the artist and recommendation lists. Rows are read by asking the list's adapter for a fresh
 * view at a position, so they need not be on screen. Taps go to a row's text area, or to the row
 * itself when the text area takes no click. Screens open through AppHarness and are settled until
 * their running load task clears, for at most ten seconds. Expected prices are left out for items
 * the library already holds.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.RBTDetailActivity;
import com.zaltadex.cds.data.list.header.RecommendationIntentHeaderListItem;
import com.zaltadex.cds.helpers.Library;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Browsing the catalog's charts and lists on the data of stubs/data/catalog.json.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsTest {

	@After
	public void restoreSettings() throws Exception {
		// Runs after every test and passes the ringback display setting back as false, because
		// rowTapOpensTheDetailScreenOfTheRowsType switches it on.
		AppHarness.app("display_rbt_info_instead_of_price=false");
	}

	@Test
	public void genresMenuOpensTheGenreChartsAndAChartShowsItsRowsWithButtons() throws Exception {
		HomeTabActivity home = open(startStore());

		shadowOf(home).clickMenuItem(R.id.genres_menu);
		ChartCollectionListActivity genres = open(next(home));
		assertEquals(Arrays.asList("row: Pop", "row: Rock", "row: Jazz"), AppHarness.rows(genres));

		// Row 1 is Rock, the second of the three genre rows.
		tap(row(genres, 1));
		Intent rockIntent = next(genres);
		assertEquals(ChartListPageActivity.class.getName(), rockIntent.getComponent().getClassName());
		ChartListPageActivity rock = open(rockIntent);
		assertEquals("Rock", ((TextView) rock.findViewById(R.id.text_chart_title)).getText().toString());
		// The ids follow the rows in order: row 0 is the album 7:202 and rows 1 to 3 are songs.
		String[] ids = { "7:202", "1:304", "1:305", "1:306" };
		assertEquals(Arrays.asList(shown("After Hours | The Night Owls", ids[0], "$9.99"), shown("Night Drive | The Night Owls", ids[1], "$1.29"),
				shown("Streetlights | The Night Owls", ids[2], "$0.99"), shown("Howl (Explicit) | The Night Owls |  (Explicit)", ids[3], "$0.99")),
				AppHarness.rows(rock));
		// items not owned have their buy button; the songs (not the album) have a preview button on their art
		for (int i = 0; i < 4; i++) {
			View row = row(rock, i);
			// For example, at i = 0 the album 7:202 has its buy button GONE if the library holds
			// it and VISIBLE otherwise, and its preview image is GONE in either case.
			assertEquals(owned(ids[i]) ? View.GONE : View.VISIBLE, row.findViewById(R.id.list_item_btn).getVisibility());
			assertEquals(i > 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.list_item_image_play_stop_preview).getVisibility());
		}

		// Row 1 is Night Drive, so the detail intent must carry track id 1:304.
		tap(row(rock, 1));
		Intent track = next(rock);
		assertEquals(TrackDetailActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("1:304", track.getStringExtra("track_id"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilTheChartEnds() throws Exception {
		startStore();
		ChartListPageActivity everything = open(chart("17"));
		ListView list = everything.mChildListView;
		// The first page holds 20 rows. Selecting the last one, index 19, must load the next page
		// and bring the total to 27, so the second page adds 7 rows and the chart ends there.
		assertEquals(20, list.getAdapter().getCount());

		list.setSelection(19);
		awaitRows(list, 27);
		assertEquals("Blue Cinder", text1(row(everything, 26)));

		// Selecting the new last row, 26, must start no further request: mRunningTask stays null
		// after idle and the count stays at 27.
		list.setSelection(26);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no request past the end", everything.mRunningTask);
		assertEquals(27, list.getAdapter().getCount());
	}

	@Test
	public void emptyChartShowsTheEmptyState() throws Exception {
		startStore();
		ChartListPageActivity soon = open(chart("18"));

		// An empty chart shows a single row holding the empty-list message, not zero rows.
		assertEquals(Arrays.asList("row: " + soon.getString(R.string.empty_list_message)), AppHarness.rows(soon));
	}

	@Test
	public void rowTapOpensTheDetailScreenOfTheRowsType() throws Exception {
		startStore();
		ChartListPageActivity everything = open(chart("17"));

		// Rows 0 to 7 of chart 17 hold one item of each type. Each tap must start that type's
		// screen with the id under that screen's key; artists take a Long id and all the other
		// types take Strings.
		assertOpens(everything, tap(row(everything, 0)), TrackDetailActivity.class, "track_id", "1:301");
		assertOpens(everything, tap(row(everything, 1)), AlbumDetailActivity.class, "album_id", "7:201");
		assertOpens(everything, tap(row(everything, 2)), ArtistTabActivity.class, "artist_id", 101L);
		assertOpens(everything, tap(row(everything, 3)), PlaylistDetailActivity.class, "playlist_id", "9:801");
		// The bundle row is opened through its info button instead of a tap, and only the target
		// screen is checked, not an extra.
		View bundle = row(everything, 4);
		bundle.findViewById(R.id.list_item_btn_info).performClick();
		assertEquals(BundleDetailActivity.class.getName(), next(everything).getComponent().getClassName());
		assertOpens(everything, tap(row(everything, 5)), RingtoneDetailActivity.class, "track_id", "3:401");
		assertOpens(everything, tap(row(everything, 6)), RBTDetailActivity.class, "track_id", "11906545809212505");
		assertOpens(everything, tap(row(everything, 7)), ChartListPageActivity.class, "chart_id", "11");

		// without a ringback subscription a ringback row may offer the subscriptions instead of its price
		AppHarness.app("display_rbt_info_instead_of_price=true");
		// row() builds a new view, so this row reflects the setting just changed: its buy button
		// is hidden and its info button leads to SubscriptionOptionsActivity.
		View ringback = row(everything, 6);
		assertEquals(View.GONE, ringback.findViewById(R.id.list_item_btn).getVisibility());
		ringback.findViewById(R.id.list_item_btn_info).performClick();
		assertEquals(SubscriptionOptionsActivity.class.getName(), next(everything).getComponent().getClassName());
	}

	@Test
	public void artistItemsAndRecommendationsListWhatTheCatalogComputesForTheirItem() throws Exception {
		startStore();
		Context from = RuntimeEnvironment.getApplication();
		Intent artistTracks = new Intent(from, ArtistItemListActivity.class);
		artistTracks.putExtra("artist_id", 101L);
		artistTracks.putExtra("item_type", ContentItemType.TRACK.getTypeString());
		assertEquals(Arrays.asList(shown("Sunrise Avenue | Ada Lark", "1:301", "$0.99"), shown("Paper Boats | Ada Lark", "1:302", "$0.99"),
				shown("Morning Light | Ada Lark", "1:303", "$0.99")), AppHarness.rows(open(artistTracks)));

		// This is the intent a recommendation header fires for track 301, Sunrise Avenue. The list
		// it opens holds the two other Ada Lark songs and leaves out 301 itself.
		Intent likeSunrise = new RecommendationIntentHeaderListItem(R.drawable.ic_recommend, "", ContentItemType.TRACK, "301")
				.getIntent(from);
		assertEquals(Arrays.asList(shown("Paper Boats | Ada Lark", "1:302", "$0.99"), shown("Morning Light | Ada Lark", "1:303", "$0.99")),
				AppHarness.rows(open(likeSunrise)));
	}

	// HELPERS /////////////////////////////////////////////////////////////////////////////////////

	/** Start-up through the launcher; returns the home page's intent. */
	private static Intent startStore() throws Exception {
		AppHarness.app();
		return AppHarness.startUp();
	}

	/** What a chart row (RowClickListener) or a chart banner opens. */
	private static Intent chart(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartListPageActivity.class);
		intent.putExtra("chart_id", id);
		return intent;
	}

	private static <A extends Activity> A open(Intent intent) throws Exception {
		// Settles 300 ms first. Then, while an AbstractActivity still has a load task, it settles
		// in 50 ms steps for up to 10 seconds. Activities of other types return after the first
		// settle. On timeout it returns without failing, and the caller's assertions report the
		// problem.
		A activity = AppHarness.open(intent);
		AppHarness.settle(300);
		long end = System.currentTimeMillis() + 10000;
		while (activity instanceof AbstractActivity && ((AbstractActivity) activity).mRunningTask != null
				&& System.currentTimeMillis() < end) {
			AppHarness.settle(50);
		}
		return activity;
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
		// call to next reads the following start.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing was opened", next);
		return next;
	}

	/**
	 * A content row as the list shows it: its texts, then its buy button's price while the item is not owned (other
	 * tests of this JVM may leave items in the device's library).
	 */
	private static String shown(String texts, String id, String price) {
		// For example, shown("Paper Boats | Ada Lark", "1:302", "$0.99") gives "row: Paper Boats |
		// Ada Lark | $0.99" while 1:302 is not owned, and "row: Paper Boats | Ada Lark" once it
		// is.
		return "row: " + texts + (owned(id) ? "" : " | " + price);
	}

	private static boolean owned(String id) {
		// Every state other than NOT_OWNED counts as owned, REDOWNLOAD included.
		return ((LwmMusicStoreApp) RuntimeEnvironment.getApplication()).getLibrary().getLibraryState(id) != Library.LibraryState.NOT_OWNED;
	}

	/** The row the list shows at the position, as its adapter makes it. */
	private static View row(AbstractListActivity activity, int position) {
		ListView list = activity.mChildListView;
		// A null convertView makes the adapter build a new view on each call. Rows past the
		// visible area can be read this way, but two calls never return the same view object.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text1(View row) {
		return ((TextView) row.findViewById(R.id.list_item_text1)).getText().toString();
	}

	/** A tap on the row's text: its text area when that takes clicks, otherwise the row. */
	private static View tap(View row) {
		View text = row.findViewById(R.id.list_item_text_container);
		// performClick returns false when a view has no click listener, so the row is clicked only
		// when the text container takes no click. The test fails when neither does.
		assertTrue("row takes no tap", text.performClick() || row.performClick());
		return row;
	}

	private static void assertOpens(Activity from, View row, Class<?> screen, String key, Object value) {
		Intent next = next(from);
		// The row's title is the failure message, so a failure names the row that opened the wrong
		// screen.
		assertEquals(text1(row), screen.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getExtras().get(key));
	}

	private static void awaitRows(ListView list, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Waits for an exact count, polling every 50 ms for up to 10 seconds. The extra 100 ms
		// settle afterwards lets a late extra page show up as a failing count.
		while (list.getAdapter().getCount() != count && System.currentTimeMillis() < end) {
			AppHarness.settle(50);
		}
		AppHarness.settle(100);
		assertEquals(count, list.getAdapter().getCount());
	}

}
