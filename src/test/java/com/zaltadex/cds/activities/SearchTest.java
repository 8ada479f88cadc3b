/*
 * Robolectric tests of catalog search: a query typed into the action-bar search view, or a system
 * ACTION_SEARCH intent, opens SearchTabActivity, whose tabs per item type list the matches, and a
 * tap on a row opens that item's detail screen. The lists load in the background, so awaitRows
 * polls until the list on screen has items and its last item is not a progress row, giving up
 * after ten seconds. The expected rows come from shown, whose price part depends on the library
 * state of each item. find walks the visible views depth-first to reach the search view and the
 * list.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.helpers.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searching the catalog on the data of stubs/data/catalog.json.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void queryTypedInTheSearchViewListsTheMatchesOfEachTypeAndARowOpensItsItem() throws Exception {
		HomeTabActivity home = open(startStore());

		// The true argument submits the query. From the store this starts a new screen with the
		// query in the "query" extra instead of searching in place.
		searchView(home).setQuery("night", true);
		Intent searchIntent = shadowOf(home).getNextStartedActivity();
		assertEquals("night", searchIntent.getStringExtra("query"));
		SearchTabActivity results = open(searchIntent);
		awaitRows(results);

		assertEquals(Arrays.asList(shown("Night Drive | The Night Owls", "1:304", "$1.29"), shown("Streetlights | The Night Owls", "1:305", "$0.99"),
				shown("Howl (Explicit) | The Night Owls |  (Explicit)", "1:306", "$0.99")), AppHarness.rows(results));
		// Row 0 is "Night Drive", so its detail screen gets track_id "1:304".
		tap(row(results, 0));
		Intent track = shadowOf(results).getNextStartedActivity();
		assertEquals(TrackDetailActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("1:304", track.getStringExtra("track_id"));

		// The result tabs are selected by their tags "album" and "artist"; showTab waits for each
		// list to load.
		showTab(results, "album");
		assertEquals(Arrays.asList(shown("After Hours | The Night Owls", "7:202", "$9.99")), AppHarness.rows(results));
		showTab(results, "artist");
		assertEquals(Arrays.asList("row: The Night Owls"), AppHarness.rows(results));
		tap(row(results, 0));
		Intent artist = shadowOf(results).getNextStartedActivity();
		assertEquals(ArtistTabActivity.class.getName(), artist.getComponent().getClassName());
		// The artist's id arrives as a long extra; the 0 default would show if it were missing or
		// of another type.
		assertEquals(102L, artist.getLongExtra("artist_id", 0));
	}

	@Test
	public void systemSearchWithoutMatchShowsTheEmptyStateAndANewQueryReplacesTheResults() throws Exception {
		startStore();
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The search handler is looked up through the app's manifest, which checks that
		// SearchTabActivity is the screen registered for ACTION_SEARCH.
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(search, 0);
		assertEquals(SearchTabActivity.class.getName(), handler.activityInfo.name);
		// The intent is then made explicit so it opens the activity that was resolved.
		search.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
		search.putExtra(SearchManager.QUERY, "zzz");
		SearchTabActivity results = open(search);
		awaitRows(results);
		// A query with no match shows one row holding the track list's empty message.
		assertEquals(Arrays.asList("row: " + results.getString(R.string.empty_list_message_track)), AppHarness.rows(results));

		// Searching again on the results screen replaces its rows in place; the assertNull below
		// checks that no new screen was started.
		searchView(results).setQuery("ada", true);
		AppHarness.settle(300);
		awaitRows(results);
		assertEquals(Arrays.asList(shown("Sunrise Avenue | Ada Lark", "1:301", "$0.99"), shown("Paper Boats | Ada Lark", "1:302", "$0.99"),
				shown("Morning Light | Ada Lark", "1:303", "$0.99")), AppHarness.rows(results));
		assertNull("the query is searched in place", shadowOf(results).getNextStartedActivity());
	}

	@Test
	public void emptyQueryIsNotSent() throws Exception {
		HomeTabActivity home = open(startStore());
		// A query of blanks only is not submitted, so the store records no started activity.
		searchView(home).setQuery("   ", true);
		assertNull(shadowOf(home).getNextStartedActivity());

		// SearchListActivity is opened directly with an empty query, to check the list's own
		// handling of it.
		Intent empty = new Intent(home, SearchListActivity.class);
		empty.putExtra("search_query", "");
		empty.putExtra("search_item_type", "track");
		SearchListActivity list = open(empty);
		// No loading task is started for the empty query, and the adapter stays empty.
		assertNull(list.mRunningTask);
		assertEquals(0, list.mChildListView.getAdapter().getCount());
		List<String> messages = new ArrayList<String>();
		// getShownDialogs holds every dialog shown during the test, so the no_data message is
		// checked with contains and not by position.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
		}
		assertTrue(messages.toString(), messages.contains(list.getString(R.string.no_data)));
	}

	// HELPERS /////////////////////////////////////////////////////////////////////////////////////

	private static Intent startStore() throws Exception {
		AppHarness.app();
		return AppHarness.startUp();
	}

	private static <A extends Activity> A open(Intent intent) throws Exception {
		// The activity type is taken from the variable the result is assigned to.
		A activity = AppHarness.open(intent);
		AppHarness.settle(300);
		return activity;
	}

	/** Waits while the list on screen is empty or still shows its loading row. */
	private static void awaitRows(Activity activity) throws InterruptedException {
		// Polls every 50 ms for at most ten seconds; if the list is still loading then, the loop
		// ends anyway and the assertions that follow fail on what is shown.
		long end = System.currentTimeMillis() + 10000;
		while (loading(list(activity)) && System.currentTimeMillis() < end) {
			AppHarness.settle(50);
		}
		AppHarness.settle(100);
	}

	private static boolean loading(ListView list) {
		// A missing list, a missing adapter or an empty adapter all count as still loading.
		if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) {
			return true;
		}
		Object last = list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		// A progress item at the end means more rows are still coming.
		return last instanceof GenericListItem && ((GenericListItem) last).mType == GenericListItem.GenericListItemType.TYPE_PROGRESS_BAR;
	}

	/** The action bar's search view of the screen. */
	private static SearchView searchView(Activity activity) {
		SearchView view = find(activity.getWindow().getDecorView(), SearchView.class);
		assertNotNull("no search view", view);
		return view;
	}

	private static void showTab(SearchTabActivity results, String tag) throws InterruptedException {
		// Selecting the tab starts its list load, which is waited for before returning.
		results.getTabHost().setCurrentTabByTag(tag);
		AppHarness.settle(300);
		awaitRows(results);
	}

	private static ListView list(Activity activity) {
		// The tab content is searched first so the list of the current tab is found; screens
		// without it are searched from the window's root.
		return find(activity.findViewById(R.id.realtabcontent) != null ? activity.findViewById(R.id.realtabcontent)
				: activity.getWindow().getDecorView(), ListView.class);
	}

	private static <V extends View> V find(View view, Class<V> type) {
		// Hidden views and everything under them are skipped; the first visible match in
		// depth-first order is returned.
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A content row as the list shows it: its texts, then its buy button's price while the item is not owned (other
	 * tests of this JVM may leave items in the device's library).
	 */
	private static String shown(String texts, String id, String price) {
		// Any state other than NOT_OWNED counts as owned and drops the price.
		boolean owned = ((LwmMusicStoreApp) RuntimeEnvironment.getApplication()).getLibrary().getLibraryState(id)
				!= Library.LibraryState.NOT_OWNED;
		return "row: " + texts + (owned ? "" : " | " + price);
	}

	private static View row(Activity activity, int position) {
		ListView list = list(activity);
		// getView with no view to reuse builds a new row for the position, and clicking it runs
		// the row's own listeners.
		return list.getAdapter().getView(position, null, list);
	}

	/** A tap on the row's text: its text area when that takes clicks, otherwise the row. */
	private static void tap(View row) {
		// performClick returns false when the text container has no click listener, and then the
		// whole row is clicked.
		if (!row.findViewById(R.id.list_item_text_container).performClick()) {
			row.performClick();
		}
	}
}
