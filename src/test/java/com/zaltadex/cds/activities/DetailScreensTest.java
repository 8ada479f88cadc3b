/*
 * Opens each item detail screen after a real start-up through SplashActivity, mostly through the
 * intent DeeplinkActivity starts for a link. Each screen is waited on until it shows an expected
 * text, and only then are its texts, buttons and previews asserted. Preview playback goes through
 * a PlayerService built by Robolectric and bound for the app. Every ShadowMediaPlayer created
 * after binding is collected, and the newest is checked for its data source and state. Library
 * states are seeded before a screen opens, to check which single control replaces the buy button.
 * Unknown ids are checked for the error dialog they show.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.android.player.services.PlayerService;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.RBTDetailActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Library.LibraryState;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.store.storefront.client.media.MediaClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Item detail screens opened the way the app opens them (deep links, the album and artist pages' own clicks), loaded
 * by id from the catalog stub, and the audio preview played through PlayerService.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	/**
	 * Set in startUp before each test; the library seeding and the player service binding use it.
	 */
	private LwmMusicStoreApp mApp;
	/**
	 * Serves as the context for intents built directly instead of through a deep link.
	 */
	private Activity mSplash;

	@Before
	public void startUp() throws Exception {
		mApp = AppHarness.app();
		mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Only checks that start-up opened some screen, so that the store is ready before any
		// detail screen loads.
		assertNotNull(AppHarness.awaitNextStartedActivity(mSplash, 20000));
	}

	@Test
	public void deepLinkedTrackShowsItsPriceAndPlaysItsPreviewUntilTappedAgain() throws Exception {
		List<ShadowMediaPlayer> players = startPlayerService();
		// The preview URL is registered with ShadowMediaPlayer before the preview is tapped, so
		// the shadow player has media info for it.
		String previewURL = playablePreviewURL("1:301");

		Intent intent = deepLink("track/1:301");
		assertEquals(TrackDetailActivity.class.getName(), intent.getComponent().getClassName());
		TrackDetailActivity track = open(intent, "Sunrise Avenue");

		assertShows(track, "Ada Lark", "Buy", "$0.99");
		assertNotNull(((ImageView) track.findViewById(R.id.item_artwork)).getDrawable());
		// the preview comes from the storefront stand-in's media endpoint
		HttpURLConnection served = (HttpURLConnection) new URL(previewURL).openConnection();
		// A real HTTP request must get 200 from the preview address.
		assertEquals(200, served.getResponseCode());
		served.disconnect();

		ListView links = (ListView) track.findViewById(R.id.header_list);
		// Child 0 exists only once the list has laid out its rows; it must be the Preview row.
		View previewRow = links.getChildAt(0);
		assertEquals("Preview", ((TextView) previewRow.findViewById(R.id.track_item_text1)).getText().toString());
		links.performItemClick(previewRow, 0, 0);
		AppHarness.settle(1000);
		// The newest shadow player created since binding is taken as the preview's player.
		ShadowMediaPlayer preview = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(previewURL), preview.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
		// While playing, the row's icon is the pause drawable. The check compares the resource id
		// the background was created from.
		assertEquals(R.drawable.ic_pause, backgroundOf(previewRow));

		// A second click on the same row stops playback. END is the state of a released player,
		// and the icon returns to ic_preview.
		links.performItemClick(previewRow, 0, 0);
		AppHarness.settle(1000);
		assertEquals(ShadowMediaPlayer.State.END, preview.getState());
		assertEquals(R.drawable.ic_preview, backgroundOf(previewRow));
	}

	@Test
	public void bundlePreviewButtonPlaysItsSongAndStopsOnTheSecondTap() throws Exception {
		List<ShadowMediaPlayer> players = startPlayerService();
		String previewURL = playablePreviewURL("1:301");
		BundleDetailActivity bundle = open(deepLink("bundle/8:1:701"), "Sunrise Avenue Pack");
		PreviewButton button = (PreviewButton) bundle.findViewById(R.id.music_preview_button);
		// The bundle's preview is the song 1:301, so its URL equals the one registered above.
		assertEquals(previewURL, button.getPreviewURL());

		button.performClick();
		AppHarness.settle(1000);
		ShadowMediaPlayer preview = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(previewURL), preview.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
		assertTrue(button.isPlaying());

		button.performClick();
		AppHarness.settle(1000);
		assertEquals(ShadowMediaPlayer.State.END, preview.getState());
		assertFalse(button.isPlaying());
	}

	@Test
	public void eachKindOfItemLoadsByIdWithItsPriceAndContents() throws Exception {
		AlbumDetailActivity album = open(deepLink("album/7:201"), "Morning Light");
		// Shows the album price and three track rows, each prefixed with its position.
		assertShows(album, "Ada Lark", "$9.99", "row: 1.  Sunrise Avenue | $0.99", "row: 2.  Paper Boats | $0.99",
				"row: 3.  Morning Light | $0.99");
		// Tapping the artist line on the album page opens the album review. Its back-link row ends
		// with the album title.
		album.findViewById(R.id.artist_text).performClick();
		AlbumReviewListActivity review = open(shadowOf(album).getNextStartedActivity(), "The debut album of Ada Lark.");
		assertShows(review, "row: " + review.getString(R.string.link_artist_back) + ": Morning Light");
		assertEquals("Morning Light", ((TextView) review.findViewById(R.id.album_review_album_name)).getText().toString());

		ArtistTabActivity artist = open(deepLink("artist/101?from=test"), "Ada Lark");
		assertShows(artist, "Ada Lark writes bright pop songs about early mornings and long walks.",
				"row: Sunrise Avenue | Ada Lark | $0.99", "row: Paper Boats | Ada Lark | $0.99");
		// Tapping the artist title opens the bio. Its back-link row ends with the artist name.
		artist.findViewById(R.id.artist_title).performClick();
		ArtistBioActivity bio = open(shadowOf(artist).getNextStartedActivity(), "Ada Lark");
		assertShows(bio, "row: " + bio.getString(R.string.link_artist_back) + " Ada Lark", "Ada Lark writes bright pop songs about early mornings and long walks.");

		// a playlist row of a chart opens its page with the playlist's id
		PlaylistDetailActivity playlist = open(new Intent(mSplash, PlaylistDetailActivity.class).putExtra("playlist_id", "9:801"),
				"Easy Morning");
		// The expected rows follow the playlist's own order, with Blue Cinder by another artist
		// placed between the Ada Lark songs.
		assertShows(playlist, "row: Sunrise Avenue | Ada Lark | $0.99", "row: Morning Light | Ada Lark | $0.99",
				"row: Blue Cinder | Milo Reyes | $0.99", "row: Paper Boats | Ada Lark | $0.99");

		BundleDetailActivity bundle = open(deepLink("bundle/8:1:701"), "Sunrise Avenue Pack");
		// 0.99 + 1.99 + 0.99 for the song, ring tone and ringback tone on their own, 2.49 together
		assertShows(bundle, "Song, ring tone and ringback tone", "Save $1.48");

		RingtoneDetailActivity tone = open(deepLink("realtone/3:401"), "Sunrise Avenue");
		assertShows(tone, "Ada Lark", "$1.99", "row: Preview");

		Intent rbtIntent = deepLink("ringback/11906545809212505");
		assertEquals(RBTDetailActivity.class.getName(), rbtIntent.getComponent().getClassName());
		RBTDetailActivity rbt = open(rbtIntent, "Night Drive");
		assertShows(rbt, "The Night Owls", "$0.99", "Valid for 30 days");
	}

	@Test
	public void theLibraryStateDecidesBetweenBuyPlayEditAndRedownload() throws Exception {
		// The library entries are seeded before any screen opens, so each screen loads with these
		// states already in place.
		mApp.getLibrary().addFullTrackItem("1:302", LibraryState.AVAILABLE);
		mApp.getLibrary().addFullTrackItem("1:303", LibraryState.REDOWNLOAD);
		mApp.getLibrary().addRingtoneItem("3:402", LibraryState.AVAILABLE);
		mApp.getLibrary().addFullTrackItem("7:202", LibraryState.AVAILABLE);

		TrackDetailActivity owned = open(deepLink("track/1:302"), "Paper Boats");
		// AVAILABLE track: buy is hidden, edit shows with the label Play, and redownload is GONE.
		assertActions(owned, R.id.buy_item_button, R.id.edit_button, R.id.redownload_button, "Play");

		TrackDetailActivity failed = open(deepLink("track/1:303"), "Morning Light");
		// REDOWNLOAD track: the redownload button replaces buy with the label Download failed, and
		// edit is GONE.
		assertActions(failed, R.id.buy_item_button, R.id.redownload_button, R.id.edit_button, "Download failed");

		RingtoneDetailActivity tone = open(deepLink("realtone/3:402"), "Night Drive");
		assertActions(tone, R.id.buy_item_button, R.id.edit_button, R.id.redownload_button, "Edit");

		AlbumDetailActivity album = open(deepLink("album/7:202"), "After Hours");
		// An owned album uses the album ids buy_album_button and play_button, not the track
		// screen's ids.
		assertActions(album, R.id.buy_album_button, R.id.play_button, R.id.redownload_button, "Play");
	}

	@Test
	public void unknownIdsShowTheErrorMessageAndOfferNothingToBuy() throws Exception {
		// A null text makes open run all 50 rounds of 100 ms plus 300 ms, about 5.3 seconds,
		// because nothing can end the wait early.
		TrackDetailActivity track = open(deepLink("track/1:399"), null);
		// The whole buy area's parent is GONE, not only the button.
		assertEquals(View.GONE, track.findViewById(R.id.buy_item_parent).getVisibility());
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error != null && error.isShowing());
		assertTrue(AppHarness.visibleTexts(error.getWindow().getDecorView()).contains(track.getString(R.string.no_data)));

		AlbumDetailActivity album = open(deepLink("album/7:999"), null);
		error = ShadowDialog.getLatestDialog();
		assertTrue(error != null && error.isShowing());
		assertTrue(AppHarness.visibleTexts(error.getWindow().getDecorView()).contains(album.getString(R.string.no_data)));

		open(deepLink("artist/999?from=test"), null);
		error = ShadowDialog.getLatestDialog();
		assertTrue(error != null && error.isShowing());
		// An unknown artist's dialog shows the text Not Found, where the track and album dialogs
		// show no_data.
		assertTrue(AppHarness.visibleTexts(error.getWindow().getDecorView()).contains("Not Found"));
	}

	// helpers /////////////////////////////////////////////////////////////////////////////////////

	/** Binds the app's player service as the app binds it; returns the media players it creates. */
	private List<ShadowMediaPlayer> startPlayerService() {
		// The service is created but not started. Its onBind binder is registered for exactly this
		// intent, so a bindService call from the app with an equal intent reaches this instance.
		PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
		Intent bind = new Intent(mApp, PlayerService.class);
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), player.onBind(bind));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every ShadowMediaPlayer created after this point is appended. The returned list is live,
		// so callers read it after playback starts.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
		return players;
	}

	/** The storefront stand-in's preview URL of the item, made playable for the shadow media player. */
	private static String playablePreviewURL(String itemID) {
		// Only getPreviewURL is used here, built from the storefront config Configuration returns,
		// with null as the second argument.
		String previewURL = new MediaClient(Configuration.getStorefrontConfig(), null).getPreviewURL(itemID);
		// Registers a duration of 30000 ms and a preparation delay of 0, so prepare completes at
		// once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(previewURL), new ShadowMediaPlayer.MediaInfo(30000, 0));
		return previewURL;
	}

	/** The screen DeeplinkActivity opens for a link under the app's deep-link root. */
	private Intent deepLink(String path) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http:" + DeeplinkActivity.root + path));
		DeeplinkActivity link = Robolectric.buildActivity(DeeplinkActivity.class, view).setup().get();
		// Returns null when the link starts nothing during setup; open then fails on its
		// assertNotNull.
		return shadowOf(link).getNextStartedActivity();
	}

	/** Starts the screen and lets it load until it shows the text (or, with null, for a few seconds). */
	private <T extends Activity> T open(Intent intent, String text) throws Exception {
		assertNotNull(intent);
		T activity = AppHarness.open(intent);
		// Polls at most 50 rounds of 100 ms, about 5 seconds, and stops early as soon as the text
		// appears. The 300 ms afterwards lets the rest of the screen finish loading.
		for (int i = 0; i < 50 && (text == null || !texts(activity).contains(text)); i++) {
			AppHarness.settle(100);
		}
		AppHarness.settle(300);
		if (text != null) {
			// The failure message lists all the visible texts, so it shows what the screen did
			// display.
			assertTrue(texts(activity).toString(), texts(activity).contains(text));
		}
		return activity;
	}

	private static List<String> texts(Activity activity) {
		return AppHarness.visibleTexts(activity.findViewById(android.R.id.content));
	}

	private static void assertShows(Activity activity, String... expected) {
		List<String> texts = texts(activity);
		// containsAll ignores order and repeats, and extra visible texts that were not expected
		// are allowed.
		assertTrue(texts.toString(), texts.containsAll(List.of(expected)));
	}

	/** The buy button gives way to the one control the state offers, labelled as given. */
	private static void assertActions(Activity activity, int buy, int shown, int hidden, String label) {
		// The buy button only has to be not VISIBLE, so INVISIBLE or GONE both pass, while the
		// hidden control must be exactly GONE.
		assertTrue(activity.findViewById(buy).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
		assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
		assertShows(activity, label);
	}

	private static int backgroundOf(View row) {
		// getCreatedFromResId returns the resource id the drawable was inflated from, which the
		// tests compare with R.drawable ids.
		return shadowOf(row.findViewById(R.id.track_item_image).getBackground()).getCreatedFromResId();
	}
}
