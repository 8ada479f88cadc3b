/*
 * Robolectric tests that start the app through AppHarness, build the store, chooser, button and
 * banner-stack home screens, and check which banners, tabs, rows and menu items they show and
 * which screen each tap opens. Each test reloads the app with AppHarness.app, sometimes with
 * key=value settings, and most sign in through startUp, which can set the phone line before the
 * harness start-up runs. A tap does not open the next screen by itself: next pops the intent the
 * activity recorded, and the test builds the following activity from it. AppHarness.settle gives
 * background loads time before views are read, and describe turns an intent into the text the
 * assertions compare.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;

import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.android.player.activities.mymusic.MyMusicActivity;
import com.zaltadex.catalog.client2.dto.banner.BannerDTO;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.homescreens.StackOfBannersHomeScreen;
import com.zaltadex.cds.activities.ringback.MyRingbackTabActivity;
import com.zaltadex.cds.activities.ringtones.RingtonesLibraryTabActivity;
import com.zaltadex.cds.slidingmenu.NavigationItem;
import com.zaltadex.cds.slidingmenu.SlidingMenuHelper;
import com.zaltadex.cds.slidingmenu.SlidingMenuItem;
import com.zaltadex.store.storefront.dto.user.Subscription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The home pages (store tabs, chooser, button and banner-stack screens), their banners and the sliding menu, against
 * the catalog stub's data (stubs/data/catalog.json).
 */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

	/** Lines only this class signs in with: the subscription given to one touches no other test, and the other has none. */
	private static final String SUBSCRIBER = "5550110010";
	private static final String NEWCOMER = "5550110011";

	/**
	 * Runs after every test. These two keys are not among the shipped settings, so they are set
	 * back to false explicitly; otherwise a value one test turned on would carry over into the
	 * next.
	 */
	@After
	public void restoreSettings() throws Exception {
		// the settings of the assets come back with the reload; these two are not in them
		AppHarness.app("enable_unsubscribe=false", "remember_home_tab=false");
	}

	@Test
	public void startUpOpensTheStoreFilledFromTheCatalogAndItsBannersAndMenuOpenTheirScreens() throws Exception {
		// setup() takes the activity through create, start and resume with the home-page intent of
		// the start-up, signed in on the harness's own line because the argument is null.
		ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class, startUp(null)).setup();
		HomeTabActivity store = controller.get();
		// The banners, tabs and rows come from catalog requests that finish in the background, so
		// the views are read only after this wait.
		AppHarness.settle(3000);

		// banners keeps screen order (LinkedHashMap), so this comparison checks the order of the
		// strip as well as its names.
		assertEquals(Arrays.asList("Sunrise Avenue", "Morning Light", "Ada Lark", "New Albums", "Summer offers"),
				new ArrayList<String>(banners(store.findViewById(R.id.sliding_banners)).keySet()));
		assertEquals(Arrays.asList("Genres", "Top Tracks", "New Albums", "Featured"), tabs(store));
		assertEquals(Arrays.asList("row: Pop", "row: Rock", "row: Jazz"), rows(store));
		// Index 1 is the second tab, "Top Tracks"; its rows replace the genre rows under the tab
		// content.
		store.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		AppHarness.settle(2000);
		// (a row's price button shows only while the user does not own the item, which other tests may change)
		assertTrue(rows(store).toString(), rows(store).toString().contains("row: Night Drive | The Night Owls"));

		// a banner opens its detail screen
		banners(store.findViewById(R.id.sliding_banners)).get("Sunrise Avenue").performClick();
		// The banner click only recorded an intent; the detail screen is built from that intent
		// here.
		TrackDetailActivity track = Robolectric.buildActivity(TrackDetailActivity.class, next(store)).setup().get();
		AppHarness.settle(2000);
		assertTrue(AppHarness.visibleTexts(track.getWindow().getDecorView()).contains("Sunrise Avenue"));

		// each item of the sliding menu opens its screen, in its content mode
		ListView menu = AppHarness.slidingMenu(store.getWindow().getDecorView());
		// With the default menu of thirteen entries, the four section headings (Store, Library,
		// Player, Other) are disabled and skipped, so nine items are clicked and nine entries are
		// expected below.
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getAdapter().isEnabled(i)) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				// The mode is read right after each click. Items that do not set a mode keep the
				// last one set, which is why Player and Settings report RINGBACK_TONES, the mode
				// of the Ringback Tones library before them.
				opened.add(next(store).getComponent().getShortClassName() + " " + store.getLwmApplication().getAppMode().getContentMode());
			}
		}
		assertEquals(Arrays.asList(".activities.HomeTabActivity FULL_TRACK_MUSIC",
				".activities.HomeTabActivity FULL_TRACK_MUSIC", ".activities.HomeTabActivity RING_TONES",
				".activities.HomeTabActivity RINGBACK_TONES",
				MyMusicActivity.class.getName() + " FULL_TRACK_MUSIC",
				".activities.ringtones.RingtonesLibraryTabActivity RING_TONES",
				".activities.ringback.MyRingbackTabActivity RINGBACK_TONES",
				PlayerActivity.class.getName() + " RINGBACK_TONES", ".activities.SettingsActivity RINGBACK_TONES"), opened);

		// Store > Ringtones (row 3) brings the open store to the front, which then shows the ring-tone banners and charts
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
		// Position 3 is "Ringtones" under Store (0 Home, 1 Store, 2 Music). The store is already
		// open, so the intent goes to the same activity through pause, newIntent and resume, not
		// to a new one.
		controller.pause().newIntent(next(store)).resume();
		AppHarness.settle(3000);
		// In ring-tone mode the same strip and tabs hold the ring-tone banners and charts, so the
		// mode change must have reloaded both.
		assertEquals(Arrays.asList("Night Drive ring tone", "Top Ring Tones"),
				new ArrayList<String>(banners(store.findViewById(R.id.sliding_banners)).keySet()));
		assertEquals(Arrays.asList("Genres", "Top Ring Tones", "Packs"), tabs(store));
	}

	@Test
	public void eachBannerKindOpensItsTarget() throws Exception {
		// The returned intent is not used; the line only signs in. NEWCOMER holds no subscription,
		// so the ringback strip still has the "Ringback Club" banner.
		startUp(NEWCOMER);
		// The chooser has three banner strips and the stack has its own list; both are built
		// before the wait so their loads run together.
		HomePageChooserActivity chooser = Robolectric.buildActivity(HomePageChooserActivity.class).setup().get();
		StackOfBannersHomeScreen stack = Robolectric.buildActivity(StackOfBannersHomeScreen.class).setup().get();
		AppHarness.settle(3000);

		Map<String, String> targets = new TreeMap<String, String>();
		// One strip per content mode: full tracks, ring tones, ringback tones.
		for (int strip : new int[] { R.id.ft_sliding_banners, R.id.rt_sliding_banners, R.id.rbt_sliding_banners }) {
			for (Map.Entry<String, View> banner : banners(chooser.findViewById(strip)).entrySet()) {
				banner.getValue().performClick();
				// Passing the chooser makes describe add the content mode for chart targets, which
				// shows that a chart banner also switches the mode.
				targets.put(banner.getKey(), describe(next(chooser), chooser));
			}
		}
		// A TreeMap on both sides makes the comparison ignore the order in which the strips were
		// read.
		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("Sunrise Avenue", ".activities.TrackDetailActivity banner_id=301");
		expected.put("Morning Light", ".activities.AlbumDetailActivity banner_id=201");
		// " (long)" is added only for Long extras, so the artist banner passes its id as a long
		// and the other banners do not.
		expected.put("Ada Lark", ".activities.ArtistTabActivity banner_id=101 (long)");
		expected.put("New Albums", ".activities.ChartListPageActivity chart_id=12 FULL_TRACK_MUSIC");
		expected.put("Summer offers", "android.intent.action.VIEW http://music.example/offers");
		expected.put("Night Drive ring tone", ".activities.RingtoneDetailActivity banner_id=402");
		expected.put("Top Ring Tones", ".activities.ChartListPageActivity chart_id=14 RING_TONES");
		expected.put("Night Drive ringback tone", ".activities.ringback.RBTDetailActivity banner_id=11906545809212505");
		expected.put("Ringback Club", ".activities.SubscriptionDetailActivity banner_id=1 from_banner");
		assertEquals(expected, targets);

		// the stack of banners has its own taps: the home-screen banner group, same targets but no change of mode
		List<String> stackTargets = new ArrayList<String>();
		ViewGroup list = (ViewGroup) stack.findViewById(R.id.linear_layout);
		// The loop starts at child 3, so the first three children of the layout are not tapped;
		// the five taps expected below come from the children after them.
		for (int i = 3; i < list.getChildCount(); i++) {
			list.getChildAt(i).performClick();
			// With null, describe adds no mode; the chart entry therefore reads "chart_id=12"
			// only.
			stackTargets.add(describe(next(stack), null));
		}
		assertEquals(Arrays.asList(".activities.TrackDetailActivity banner_id=301", ".activities.AlbumDetailActivity banner_id=201",
				".activities.ArtistTabActivity banner_id=101 (long)", ".activities.ChartListPageActivity chart_id=12",
				"android.intent.action.VIEW http://music.example/offers"), stackTargets);
	}

	@Test
	public void aSubscriptionBannerIsLeftOutForItsSubscriber() throws Exception {
		AppHarness.app();
		// The subscription is given before startUp signs in on that line, so the session starts
		// already subscribed.
		AppHarness.sStorefront.giveSubscription(SUBSCRIBER, Subscription.SubscriptionType.RINGBACK);
		startUp(SUBSCRIBER);

		HomePageChooserActivity chooser = Robolectric.buildActivity(HomePageChooserActivity.class).setup().get();
		AppHarness.settle(3000);

		// Compared with the newcomer's strip, "Ringback Club" is gone and only the ringback tone
		// remains.
		assertEquals(Arrays.asList("Night Drive ringback tone"),
				new ArrayList<String>(banners(chooser.findViewById(R.id.rbt_sliding_banners)).keySet()));
	}

	@Test
	public void theModeButtonsSetTheContentModeAndOpenStoreOrLibrary() throws Exception {
		AppHarness.app();
		HomePageChooserActivity chooser = Robolectric.buildActivity(HomePageChooserActivity.class).setup().get();
		List<String> opened = new ArrayList<String>();
		// Three buttons open the store in each mode, and three open the matching library.
		for (int button : new int[] { R.id.btnHpcFT, R.id.btnHpcRingTone, R.id.btnHpcRBT, R.id.btnMyMusic, R.id.btnMyRingtones,
				R.id.btnMyRingBack }) {
			chooser.findViewById(button).performClick();
			// next is called right after each click, so each entry pairs a button with the intent
			// and mode that click produced.
			opened.add(next(chooser).getComponent().getClassName() + " " + chooser.getLwmApplication().getAppMode().getContentMode());
		}
		StackOfBannersHomeScreen stack = Robolectric.buildActivity(StackOfBannersHomeScreen.class).setup().get();
		// The stack's links open the store in each of the three modes.
		for (int link : new int[] { R.id.music_store_link, R.id.ringtones_store_link, R.id.ringbacks_store_link }) {
			stack.findViewById(link).performClick();
			opened.add(next(stack).getComponent().getClassName() + " " + stack.getLwmApplication().getAppMode().getContentMode());
		}
		String store = HomeTabActivity.class.getName();
		assertEquals(Arrays.asList(store + " FULL_TRACK_MUSIC", store + " RING_TONES", store + " RINGBACK_TONES",
				MyMusicActivity.class.getName() + " FULL_TRACK_MUSIC", RingtonesLibraryTabActivity.class.getName() + " RING_TONES",
				MyRingbackTabActivity.class.getName() + " RINGBACK_TONES",
				store + " FULL_TRACK_MUSIC", store + " RING_TONES", store + " RINGBACK_TONES"), opened);
	}

	@Test
	public void theHomeScreenButtonsOpenChartsDownloadsAndPlayerAndTheChosenGroupIsRemembered() throws Exception {
		startUp(null);
		// restoreSettings turns remember_home_tab off again after the test.
		AppHarness.app("remember_home_tab=true");
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		// No group has been remembered yet, so the home screen opens nothing on its own; the
		// second home screen below does.
		assertNull(next(home));

		List<String> opened = new ArrayList<String>();
		List<Intent> intents = new ArrayList<Intent>();
		ViewGroup buttons = (ViewGroup) home.findViewById(R.id.home_button_parent);
		// Every child of the button row is clicked; the null check skips buttons that start no
		// activity, such as search.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).performClick();
			Intent intent = next(home);
			if (intent != null) {
				intents.add(intent);
				// The button's tag names it in the expected text, for example "hot".
				opened.add(buttons.getChildAt(i).getTag() + " " + describe(intent, null));
			}
		}
		assertEquals(Arrays.asList(
				"chart .activities.HomeTabActivity active_tab=0 banner_collection_id=home_music chart_collection_id=home_music",
				"listening .activities.HomeTabActivity active_tab=1 banner_collection_id=home_music chart_collection_id=home_music",
				"hot .activities.HomeTabActivity active_tab=2 banner_collection_id=home_music chart_collection_id=home_music",
				"downloads .activities.DownloadTabActivity", "explayer android.intent.action.MUSIC_PLAYER null"), opened);
		// (search calls onSearchRequested: the system search dialog of the manifest's default_searchable, which
		// Robolectric's SearchManager does not show)

		// "hot" opens the store on its third tab
		HomeTabActivity store = Robolectric.buildActivity(HomeTabActivity.class, intents.get(2)).setup().get();
		AppHarness.settle(3000);
		assertEquals("12", store.getTabHost().getCurrentTabTag());
		assertTrue(rows(store).toString(), rows(store).toString().contains("row: Morning Light | Ada Lark"));

		// the group the store showed is remembered: the home screen goes straight to it next time
		HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		assertEquals(".activities.HomeTabActivity banner_collection_id=home_music chart_collection_id=home_music",
				describe(next(again), null));
	}

	@Test
	public void theMenuListsItsItemsPerConfiguration() throws Exception {
		// The default menu with all three content modes enabled; each variant below is written as
		// a change to this text.
		String modes = "Home>HomeTabActivity | Store | Music>HomeTabActivity | Ringtones>HomeTabActivity"
				+ " | Ringback Tones>HomeTabActivity | Library | Music>MyMusicActivity | Ringtones>RingtonesLibraryTabActivity"
				+ " | Ringback Tones>MyRingbackTabActivity | Player | No song playing>PlayerActivity | Other";
		AppHarness.app();
		assertEquals(modes + " | Settings>SettingsActivity", menuItems());

		// With one enabled mode, the store and library sections drop the per-mode entries, Home is
		// not listed, and the library lists Artists, Albums, Songs and Playlists instead.
		AppHarness.app("enabled_modes=FULL_TRACK_MUSIC");
		assertEquals("Store | Music>HomeTabActivity | Library | Artists>MyMusicActivity | Albums>MyMusicActivity"
				+ " | Songs>MyMusicActivity | Playlists>MyMusicActivity | Player | No song playing>PlayerActivity | Other"
				+ " | Settings>SettingsActivity", menuItems());

		// home_page=WELCOME points Home at the chooser, and enable_unsubscribe adds "My
		// subscriptions" before Settings.
		AppHarness.app("home_page=WELCOME", "enable_unsubscribe=true");
		assertEquals(modes.replace("Home>HomeTabActivity", "Home>HomePageChooserActivity")
				+ " | My subscriptions>SubscriptionStatusListActivity | Settings>SettingsActivity", menuItems());

		// Store 112 lists "My subscriptions" even with enable_unsubscribe off, and adds "Account
		// balance".
		AppHarness.app("store_id=112", "enable_unsubscribe=false");
		assertEquals(modes + " | My subscriptions>SubscriptionStatusListActivity | Account balance>FundsStatusActivity"
				+ " | Settings>SettingsActivity", menuItems());
	}

	// HELPERS //////////////////////////////////////////////////////////////////////////////////////

	/** Start-up through the launcher, signed in with the line (null: the harness's); returns the home page's intent. */
	private static Intent startUp(String line) throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		if (line != null) {
			// The line goes on the telephony shadow before AppHarness.startUp runs, so the sign-in
			// of the start-up reads it.
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(line);
		}
		return AppHarness.startUp();
	}

	/** The menu the app builds from the current settings: "label>target screen" per item, " | " between. */
	private static String menuItems() throws Exception {
		// A new SlidingMenuHelper is built from the resources each time, so the list follows the
		// settings loaded last and needs no open activity.
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> items = new ArrayList<String>();
		for (SlidingMenuItem item : new SlidingMenuHelper(res).getMenuItems()) {
			// Only NavigationItem entries get ">Target"; the others, the section headings, show
			// their text alone.
			items.add(item.getText(res) + (item instanceof NavigationItem
					? ">" + ((NavigationItem) item).getTargetActivity().getSimpleName() : ""));
		}
		return String.join(" | ", items);
	}

	private static Intent next(Activity activity) {
		// Robolectric takes the intent off the activity's queue of started activities, returning
		// null when there is none; calling this twice in a row returns two different intents.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The started screen (or action and address) and the extras that choose what it shows. */
	private static String describe(Intent intent, Activity chart) {
		// getShortClassName starts with "." for classes inside the app package and is the full
		// name otherwise, which is why the library and player classes appear in full in the
		// expectations. Intents without a component, such as VIEW or MUSIC_PLAYER, show their
		// action and data instead.
		StringBuilder text = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName()
				: intent.getAction() + " " + intent.getData());
		// The keys are sorted so the text does not depend on the order of the extras; an intent
		// without extras gives the class name alone.
		for (String key : intent.getExtras() != null ? new TreeSet<String>(intent.getExtras().keySet()) : new TreeSet<String>()) {
			Object value = intent.getExtras().get(key);
			// Boolean extras show as their key only, for example "from_banner"; artist_image_url
			// and request_code are left out.
			if (value instanceof Boolean) {
				text.append(' ').append(key);
			} else if (!key.equals("artist_image_url") && !key.equals("request_code")) {
				text.append(' ').append(key).append('=').append(value).append(value instanceof Long ? " (long)" : "");
			}
		}
		// Only for chart screens, and only when an activity is passed, the content mode of that
		// activity's app is added.
		if (chart != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(ChartListPageActivity.class.getName())) {
			text.append(' ').append(((AbstractActivity) chart).getLwmApplication().getAppMode().getContentMode());
		}
		return text.toString();
	}

	/** The banner images of a banner strip, by the banner's name, in screen order. */
	private static Map<String, View> banners(View strip) {
		Map<String, View> banners = new LinkedHashMap<String, View>();
		// The strip's first child is the row of banners, one child per banner, each holding a
		// banner_image whose tag is its BannerDTO. Two banners with the same name would keep only
		// the later view.
		ViewGroup row = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			View image = row.getChildAt(i).findViewById(R.id.banner_image);
			banners.put(((BannerDTO) image.getTag()).getName(), image);
		}
		return banners;
	}

	private static List<String> tabs(HomeTabActivity store) {
		List<String> labels = new ArrayList<String>();
		TabWidget widget = store.getTabHost().getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			// Each tab indicator can hold more than one visible text, and all of them are added in
			// turn.
			labels.addAll(AppHarness.visibleTexts(widget.getChildTabViewAt(i)));
		}
		return labels;
	}

	private static List<String> rows(Activity activity) {
		// The visible texts under the tab content, one "row: ..." entry per list row as
		// AppHarness.visibleTexts writes them.
		return AppHarness.visibleTexts(activity.findViewById(R.id.realtabcontent));
	}

}
