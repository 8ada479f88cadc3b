/*
 * Runs the My Music screens under Robolectric against a library of four downloaded tracks that
 * setUp saves, and checks the tab lists and section letters, the detail screens, playlist editing,
 * deletion, the track context menu and the navigator's intents. Tests read screens through list,
 * rows, row and sections, which find the current generic_list and wait for it to load. Menus go
 * through trackMenu and MusicLibraryFixture.chooseMenuItem, and dialogs are accepted through
 * confirm. setUp waits for catalog details before any test reads a screen, and tearDown puts back
 * the Facebook app id that one test changes.
 */
package com.zaltadex.android.player.activities.mymusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zaltadex.android.player.ILwmPlayerNavigator;
import com.zaltadex.android.player.MusicLibraryFixture;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.android.player.services.PlayerService;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ArtistTabActivity;
import com.zaltadex.cds.activities.SplashActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job: the My Music library and its context menu, on tracks saved in the music database as downloads leave them:
 * Sunrise Avenue and Paper Boats (Ada Lark, Morning Light), Night Drive (The Night Owls, After Hours), Blue Cinder
 * (Milo Reyes, Blue Cinder).
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

	private LwmMusicStoreApp mApp;
	private ServiceController<PlayerService> mService;
	/**
	 * Filled in save order, so index 0 is Sunrise Avenue, 1 Paper Boats, 2 Night Drive and 3 Blue
	 * Cinder; tests name tracks by these indices.
	 */
	private final List<Track> mTracks = new ArrayList<Track>();
	/**
	 * Value read at the end of setUp, so tearDown can restore it after the share test overrides
	 * it.
	 */
	private String mFacebookAppId;

	@Before
	public void setUp() throws Exception {
		mApp = AppHarness.app();
		// Empties the library first so each test sees only the four tracks below; counts such as
		// "4 Songs" depend on it.
		MusicLibraryFixture.emptyLibrary(mApp);
		// The service is bound before tracks are saved and destroyed in tearDown.
		mService = MusicLibraryFixture.bindPlayerService(mApp);
		// The first two saves share their second argument, and their two tracks become the one
		// album and artist that list two songs.
		mTracks.add(MusicLibraryFixture.saveDownloadedTrack(mApp, "301", "201"));
		mTracks.add(MusicLibraryFixture.saveDownloadedTrack(mApp, "302", "201"));
		mTracks.add(MusicLibraryFixture.saveDownloadedTrack(mApp, "304", "202"));
		mTracks.add(MusicLibraryFixture.saveDownloadedTrack(mApp, "307", "203"));
		// Polls until every album has a release date and every artist with tracks has a bio. The
		// assertions read the date "2012-03-01" and the biography, so reading them earlier could
		// fail. Artists without tracks are not waited on.
		MusicLibraryFixture.await("albums and artists completed from the catalog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Album album : mApp.getMusicDatabaseAdapter().getAllAlbumsList()) {
					if (album.getReleaseDate() == null) {
						return false;
					}
				}
				for (Artist artist : mApp.getMusicDatabaseAdapter().getAllArtistsList()) {
					if (!artist.getTracks().isEmpty() && artist.getBio() == null) {
						return false;
					}
				}
				return true;
			}
		});
		mFacebookAppId = Configuration.getFacebook_app_id();
	}

	@After
	public void tearDown() {
		// Restores the app id before the service is destroyed, whether or not the test changed it.
		Configuration.setFacebook_app_id(mFacebookAppId);
		mService.destroy();
	}

	@Test
	public void myMusicListsTheSavedTracksGroupedAndIndexedAndOpensArtistsAndAlbums() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen must start its next activity before the library menu item is used from
		// it.
		assertNotNull(AppHarness.awaitNextStartedActivity(splash, 20000));
		// The intent this menu item starts is then given to buildActivity, so My Music gets the
		// same extras a user would; Robolectric only records started intents and does not launch
		// them.
		MusicLibraryFixture.musicLibraryMenuItem(mApp).startActivity(splash);
		MyMusicActivity myMusic = Robolectric.buildActivity(MyMusicActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		AppHarness.settle(500);

		// Artists sort by name; the first has 2 songs because both tracks of the shared album
		// belong to it.
		assertEquals(Arrays.asList("row: Ada Lark | 1 Albums,  | 2 Songs", "row: Milo Reyes | 1 Albums,  | 1 Songs",
				"row: The Night Owls | 1 Albums,  | 1 Songs"), rows(myMusic));
		// Section letters are the distinct first letters in list order: artists A, M, T; albums A,
		// B, M; songs B, N, P, S.
		assertArrayEquals(new Object[] {"A", "M", "T"}, sections(myMusic));
		showTab(myMusic, MyMusicActivity.TAB_INDEX_ALBUMS);
		assertEquals(Arrays.asList("row: After Hours | The Night Owls", "row: Blue Cinder | Milo Reyes",
				"row: Morning Light | Ada Lark"), rows(myMusic));
		assertArrayEquals(new Object[] {"A", "B", "M"}, sections(myMusic));
		showTab(myMusic, MyMusicActivity.TAB_INDEX_SONGS);
		assertEquals(Arrays.asList("row: Blue Cinder | Milo Reyes", "row: Night Drive | The Night Owls",
				"row: Paper Boats | Ada Lark", "row: Sunrise Avenue | Ada Lark"), rows(myMusic));
		assertArrayEquals(new Object[] {"B", "N", "P", "S"}, sections(myMusic));
		showTab(myMusic, MyMusicActivity.TAB_INDEX_PLAYLISTS);
		// Only the two built-in lists exist yet; Recently added counts all four saved tracks.
		assertEquals(Arrays.asList("row: Play queue | 0 Songs", "row: Recently added | 4 Songs"), rows(myMusic));
		showTab(myMusic, MyMusicActivity.TAB_INDEX_RECENT);
		// The Recent tab keeps save order (Sunrise Avenue first), not alphabetical order like the
		// Songs tab.
		assertEquals(Arrays.asList("row: Sunrise Avenue | Ada Lark", "row: Paper Boats | Ada Lark",
				"row: Night Drive | The Night Owls", "row: Blue Cinder | Milo Reyes"), rows(myMusic));

		// an artist: albums and songs, and the whole biography
		showTab(myMusic, MyMusicActivity.TAB_INDEX_ARTISTS);
		// Row 0 of the Artists tab is the artist with two songs; its click starts the artist
		// screen, which is built from the recorded intent.
		row(myMusic, 0).performClick();
		ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
				shadowOf(myMusic).getNextStartedActivity()).setup().get();
		AppHarness.settle(500);
		List<String> artistPage = AppHarness.visibleTexts(artist.getWindow().getDecorView());
		assertTrue(artistPage.toString(), artistPage.containsAll(Arrays.asList("Ada Lark",
				"Ada Lark writes bright pop songs about early mornings and long walks.", "row: Morning Light | 2012-03-01")));
		// Tab 1 of the artist screen is its song list.
		showTab(artist, 1);
		assertEquals(Arrays.asList("row: Paper Boats | Ada Lark", "row: Sunrise Avenue | Ada Lark"), rows(artist));
		artist.findViewById(R.id.artist_text).performClick();
		ArtistBioDetailActivity bio = Robolectric.buildActivity(ArtistBioDetailActivity.class,
				shadowOf(artist).getNextStartedActivity()).setup().get();
		assertTrue(AppHarness.visibleTexts(bio.getWindow().getDecorView()).contains("Back to Ada Lark"));

		// an album: its tracks in album order
		showTab(myMusic, MyMusicActivity.TAB_INDEX_ALBUMS);
		// Albums sort as After Hours, Blue Cinder, Morning Light, so row 2 opens Morning Light.
		row(myMusic, 2).performClick();
		AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class,
				shadowOf(myMusic).getNextStartedActivity()).setup().get();
		AppHarness.settle(500);
		// Album tracks are numbered in album order, which puts Sunrise Avenue before Paper Boats,
		// unlike the alphabetical Songs tab.
		assertEquals(Arrays.asList("Morning Light", "Ada Lark", "2012-03-01", "Shuffle all", "Play all",
				"row: 1. Sunrise Avenue | Ada Lark", "row: 2. Paper Boats | Ada Lark", "My Music"),
				AppHarness.visibleTexts(album.getWindow().getDecorView()));
		// the album is the content beside the sliding menu, not a layer over it
		ViewParent parent = album.findViewById(R.id.album_text_album_name).getParent();
		// Walks up from the album name until it meets a SlidingMenu or a parent that is not a
		// View, such as the view root; in the second case the next assertion fails.
		while (parent instanceof View && !(parent instanceof SlidingMenu)) {
			parent = parent.getParent();
		}
		assertTrue(parent instanceof SlidingMenu);
	}

	@Test
	public void myMusicComesBackToTheLastTab() throws Exception {
		ActivityController<MyMusicActivity> controller = Robolectric.buildActivity(MyMusicActivity.class,
				new Intent(mApp, MyMusicActivity.class)).setup();
		MyMusicActivity myMusic = controller.get();
		showTab(myMusic, MyMusicActivity.TAB_INDEX_ALBUMS);
		// Leaves My Music by opening an album, which is the way back the test covers.
		row(myMusic, 0).performClick();
		controller.pause().stop();

		// Returns through restart, start and resume on the same instance, so the tab comes from
		// what was kept, not from a new launch.
		controller.restart().start().resume();
		AppHarness.settle(500);
		assertEquals(MyMusicActivity.TAB_INDEX_ALBUMS, myMusic.getTabHost().getCurrentTab());
	}

	@Test
	public void playlistsAreCreatedFilledRenamedReorderedEmptiedAndDeleted() throws Exception {
		MyMusicActivity myMusic = myMusicOn(MyMusicActivity.TAB_INDEX_PLAYLISTS);
		myMusic.findViewById(R.id.playlists_btn_add).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		// A create with an empty name must only show the error; the list below proves no playlist
		// was added.
		create.findViewById(R.id.playlist_btn_create).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.playlist_text_error).getVisibility());
		((EditText) create.findViewById(R.id.playlist_text_name)).setText("Road Trip");
		create.findViewById(R.id.playlist_btn_create).performClick();
		AppHarness.settle(300);
		assertEquals(Arrays.asList("row: Play queue | 0 Songs", "row: Recently added | 4 Songs", "row: Road Trip | 0 Songs"),
				rows(myMusic));

		showTab(myMusic, MyMusicActivity.TAB_INDEX_SONGS);
		// In the Songs tab the alphabetical order gives 0 Blue Cinder, 1 Night Drive, 2 Paper
		// Boats, 3 Sunrise Avenue.
		trackMenu(myMusic, 3, R.string.cm_player_add_to_playlist); // Sunrise Avenue
		// The submenu offers user playlists and then the new-playlist item; the play queue and
		// Recently added are not offered.
		assertEquals(Arrays.asList("Road Trip", mApp.getString(R.string.cm_player_add_to_new_playlist)),
				MusicLibraryFixture.menuLabels());
		MusicLibraryFixture.chooseMenuItem("Road Trip");
		trackMenu(myMusic, 1, R.string.cm_player_add_to_playlist); // Night Drive
		MusicLibraryFixture.chooseMenuItem("Road Trip");
		trackMenu(myMusic, 1, R.string.cm_player_add_to_playlist);
		// A playlist created from this menu also receives the track, which is why Night Mix holds
		// Night Drive.
		MusicLibraryFixture.chooseMenuItem(mApp.getString(R.string.cm_player_add_to_new_playlist));
		Dialog newPlaylist = ShadowDialog.getLatestDialog();
		((EditText) newPlaylist.findViewById(R.id.playlist_text_name)).setText("Night Mix");
		newPlaylist.findViewById(R.id.playlist_btn_create).performClick();
		// The play queue is not a named playlist, so it is checked through the player rather than
		// with assertStored.
		trackMenu(myMusic, 2, R.string.cm_player_add_to_playqueue); // Paper Boats
		AppHarness.settle(500);
		assertStored("Road Trip", Arrays.asList("Sunrise Avenue", "Night Drive"));
		assertStored("Night Mix", Arrays.asList("Night Drive"));
		assertEquals(Arrays.asList("Paper Boats"), titles(mApp.getLwmPlayer().getPlayqueue().getSongs()));
		showTab(myMusic, MyMusicActivity.TAB_INDEX_PLAYLISTS);
		// User playlists follow the two built-in ones in name order, so Road Trip is at index 3.
		assertEquals(Arrays.asList("row: Play queue | 1 Songs", "row: Recently added | 4 Songs", "row: Night Mix | 1 Songs",
				"row: Road Trip | 2 Songs"), rows(myMusic));

		// The long press on a playlist row gives the playlist menu; the rename dialog uses the
		// same create button.
		row(myMusic, 3).performLongClick();
		MusicLibraryFixture.chooseMenuItem(mApp.getString(R.string.cm_player_rename_playlist));
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.playlist_text_name)).setText("Beach Trip");
		rename.findViewById(R.id.playlist_btn_create).performClick();
		AppHarness.settle(500);
		// Beach Trip now sorts before Night Mix and moves from index 3 to index 2.
		assertEquals("row: Beach Trip | 2 Songs", rows(myMusic).get(2));
		// The old name is gone, so the rename changed the playlist instead of adding a copy.
		assertNull(mApp.getMusicDatabaseAdapter().getPlaylistDAO().getPlaylistByName("Road Trip"));

		// the playlist's own screen: Sunrise Avenue dragged below Night Drive, then removed
		row(myMusic, 2).performClick();
		PlaylistSongsActivity beachTrip = Robolectric.buildActivity(PlaylistSongsActivity.class,
				shadowOf(myMusic).getNextStartedActivity()).setup().get();
		AppHarness.settle(300);
		// Edit mode shows the drag handles that dragRow needs, and Done saves the new order.
		beachTrip.findViewById(R.id.playlist_btn_edit).performClick();
		AppHarness.settle(300);
		dragRow((ListView) beachTrip.findViewById(R.id.generic_list), 0, 1);
		beachTrip.findViewById(R.id.playlist_btn_done).performClick();
		AppHarness.settle(500);
		assertEquals(Arrays.asList("row: Night Drive | The Night Owls", "row: Sunrise Avenue | Ada Lark"), rows(beachTrip));
		assertStored("Beach Trip", Arrays.asList("Night Drive", "Sunrise Avenue"));
		// After the reorder Sunrise Avenue is at position 1.
		trackMenu(beachTrip, 1, R.string.cm_player_remove_from_playlist);
		AppHarness.settle(500);
		assertEquals(Arrays.asList("row: Night Drive | The Night Owls"), rows(beachTrip));
		assertStored("Beach Trip", Arrays.asList("Night Drive"));

		// With Beach Trip at index 2, Night Mix is now at index 3.
		row(myMusic, 3).performLongClick(); // Night Mix
		MusicLibraryFixture.chooseMenuItem(mApp.getString(R.string.cm_player_delete_playlist));
		confirm();
		assertEquals(Arrays.asList("row: Play queue | 1 Songs", "row: Recently added | 4 Songs", "row: Beach Trip | 1 Songs"),
				rows(myMusic));
		assertNull(mApp.getMusicDatabaseAdapter().getPlaylistDAO().getPlaylistByName("Night Mix"));
	}

	@Test
	public void deletingATrackAnAlbumOrAnArtistRemovesTheirFilesAndRecords() throws Exception {
		MyMusicActivity myMusic = myMusicOn(MyMusicActivity.TAB_INDEX_SONGS);
		// Blue Cinder is row 0 of the alphabetical Songs tab and mTracks index 3.
		trackMenu(myMusic, 0, R.string.cm_player_delete); // Blue Cinder
		confirm();
		assertGone(mTracks.get(3));
		// Recently added drops the deleted track and keeps the save order of the rest.
		assertEquals(Arrays.asList("Sunrise Avenue", "Paper Boats", "Night Drive"),
				titles(mApp.getLwmPlayer().getPlaylistRecent().getSongs()));
		assertEquals(3, rows(myMusic).size());

		showTab(myMusic, MyMusicActivity.TAB_INDEX_ALBUMS);
		// Blue Cinder's album has already left the list with its only track, so row 0 is After
		// Hours.
		row(myMusic, 0).performLongClick(); // After Hours
		MusicLibraryFixture.chooseMenuItem(mApp.getString(R.string.cm_player_delete));
		confirm();
		assertGone(mTracks.get(2));
		assertEquals(Arrays.asList("row: Morning Light | Ada Lark"), rows(myMusic));
		assertEquals(1, mApp.getMusicDatabaseAdapter().getAllAlbumsList().size());

		showTab(myMusic, MyMusicActivity.TAB_INDEX_ARTISTS);
		// The only artist left is the one with the two Morning Light tracks.
		row(myMusic, 0).performLongClick(); // Ada Lark
		MusicLibraryFixture.chooseMenuItem(mApp.getString(R.string.cm_player_delete_artist));
		confirm();
		assertGone(mTracks.get(0));
		assertGone(mTracks.get(1));
		// Deleting the artist also removes its album record.
		assertTrue(mApp.getMusicDatabaseAdapter().getAllAlbumsList().isEmpty());
		showTab(myMusic, MyMusicActivity.TAB_INDEX_SONGS);
		assertTrue(rows(myMusic).isEmpty());
	}

	@Test
	public void theTrackMenuOpensTheArtistAlbumAndStoreScreensAndShares() throws Exception {
		MyMusicActivity myMusic = myMusicOn(MyMusicActivity.TAB_INDEX_SONGS);
		// Item 0 only opens the menu, so its labels can be read in order.
		trackMenu(myMusic, 3, 0); // Sunrise Avenue
		assertEquals(Arrays.asList("Add to playlist", "Add to play queue", "Share on Facebook", "More by Ada Lark",
				"Rest of the album", "See album in store", "Delete"), MusicLibraryFixture.menuLabels());

		MusicLibraryFixture.chooseMenuItem("More by Ada Lark");
		// The artist screen intent is recorded on the application, not on the My Music activity.
		Intent artist = shadowOf(mApp).getNextStartedActivity();
		assertEquals(ArtistTabActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals(101L, artist.getLongExtra("artist_id", 0));
		trackMenu(myMusic, 3, R.string.cm_player_see_rest_of_album);
		Intent album = shadowOf(mApp).getNextStartedActivity();
		// Rest of the album opens this package's AlbumDetailActivity, while See album in store
		// opens the cds AlbumDetailActivity with the same simple name.
		AlbumDetailActivity albumScreen = Robolectric.buildActivity(AlbumDetailActivity.class, album).setup().get();
		AppHarness.settle(300);
		assertTrue(AppHarness.visibleTexts(albumScreen.getWindow().getDecorView()).contains("row: 1. Sunrise Avenue | Ada Lark"));
		trackMenu(myMusic, 3, R.string.cm_player_see_album_in_store);
		Intent store = shadowOf(mApp).getNextStartedActivity();
		assertEquals(com.zaltadex.cds.activities.AlbumDetailActivity.class.getName(), store.getComponent().getClassName());
		// The store screen gets the track's own album id as a string extra.
		assertEquals(mTracks.get(0).getAlbumId(), store.getStringExtra("album_id"));

		// Facebook: the text can be edited, then goes to the feed dialog
		Configuration.setFacebook_app_id("music-store");
		trackMenu(myMusic, 3, R.string.cm_player_share_fb);
		AlertDialog facebook = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("I am listening to Sunrise Avenue by Ada Lark from the album Morning Light.",
				((EditText) shadowOf(facebook).getView()).getText().toString());
		facebook.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.settle(100);
		// The feed dialog call is read back from the first log entry under the tag "Facebook".
		ShadowLog.LogItem post = ShadowLog.getLogsForTag("Facebook").get(0);
		assertTrue(post.msg, post.msg.startsWith("App music-store feed dialog: "));
		assertTrue(post.msg, post.msg.contains("caption=I am listening to Sunrise Avenue by Ada Lark from the album Morning Light."));

		// the plain share offers the text to any app that takes text
		new PlayerMenuItemFactory(myMusic).shareTrack(mTracks.get(0), mApp).getAction().run();
		Intent chooser = shadowOf(myMusic).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("I am listening to Sunrise Avenue by Ada Lark from the album Morning Light.",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theNavigatorOpensTheAlbumArtistAndPlaylistScreens() throws Exception {
		ILwmPlayerNavigator navigator = mApp.getLwmPlayer().getNavigator();

		// The navigator sends album ids as strings to the store album screen, and artist ids as
		// long extras.
		navigator.navigateToAlbumDetailActivity(mApp, "201");
		Intent album = shadowOf(mApp).getNextStartedActivity();
		assertEquals(com.zaltadex.cds.activities.AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("201", album.getStringExtra("album_id"));
		navigator.navigateToArtistDetailActivity(mApp, 101);
		Intent artist = shadowOf(mApp).getNextStartedActivity();
		assertEquals(ArtistTabActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals(101L, artist.getLongExtra("artist_id", 0));
		PlayerPlaylist recent = mApp.getLwmPlayer().getPlaylistRecent();
		navigator.navigateToPlaylistActivity(mApp, recent.getId());
		Intent playlistIntent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(PlaylistSongsActivity.class.getName(), playlistIntent.getComponent().getClassName());
		PlaylistSongsActivity playlist = Robolectric.buildActivity(PlaylistSongsActivity.class, playlistIntent).setup().get();
		AppHarness.settle(300);
		assertEquals(Arrays.asList("row: Sunrise Avenue | Ada Lark", "row: Paper Boats | Ada Lark",
				"row: Night Drive | The Night Owls", "row: Blue Cinder | Milo Reyes"), rows(playlist));
		// Opening a playlist through the navigator stores TAB_PLAYLISTS_INDEX under KEY_LAST_TAB,
		// so My Music returns to its Playlists tab.
		assertEquals(MyMusicActivity.TAB_PLAYLISTS_INDEX, mApp.getLwmPlayer().getStoredValue(MyMusicActivity.KEY_LAST_TAB));
	}

	private MyMusicActivity myMusicOn(int tab) throws InterruptedException {
		Intent intent = new Intent(mApp, MyMusicActivity.class);
		// The requested tab extra opens My Music directly on that tab, with no click.
		intent.putExtra(MyMusicActivity.REQUESTED_TAB_INDEX, tab);
		MyMusicActivity myMusic = Robolectric.buildActivity(MyMusicActivity.class, intent).setup().get();
		AppHarness.settle(500);
		return myMusic;
	}

	private static void showTab(MyMusicActivity myMusic, int tab) throws InterruptedException {
		// Clicks the tab indicator view, as a user would, rather than setting the tab on the
		// TabHost.
		myMusic.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
		AppHarness.settle(500);
	}

	private static void showTab(ArtistDetailActivity artist, int tab) throws InterruptedException {
		artist.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
		AppHarness.settle(500);
	}

	/** The list the screen shows (in the current tab, for a tab screen), once loaded. */
	private static ListView list(android.app.Activity screen) throws Exception {
		// Only tab screens have realtabcontent; other screens fall back to the whole decor view.
		// Waiting for the list to load comes before the lookup.
		View content = screen.findViewById(R.id.realtabcontent);
		View root = content != null ? content : screen.getWindow().getDecorView();
		MusicLibraryFixture.awaitList(root);
		return (ListView) root.findViewById(R.id.generic_list);
	}

	private static List<String> rows(android.app.Activity screen) throws Exception {
		return AppHarness.visibleTexts(list(screen));
	}

	private static View row(android.app.Activity screen, int position) throws Exception {
		ListView list = list(screen);
		// Builds a fresh row view from the adapter with no view to reuse, so position counts from
		// the first item, not from the children on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static Object[] sections(android.app.Activity screen) throws Exception {
		// Works only where the list adapter is a SectionIndexer; any other adapter throws
		// ClassCastException.
		return ((SectionIndexer) list(screen).getAdapter()).getSections();
	}

	/** Long-presses the track row and, unless item is 0, chooses that item of its menu. */
	private void trackMenu(android.app.Activity screen, int position, int item) throws Exception {
		// The long press goes to the row's text container, not to the row itself.
		row(screen, position).findViewById(R.id.list_item_text_container).performLongClick();
		if (item != 0) {
			MusicLibraryFixture.chooseMenuItem(mApp.getString(item));
		}
	}

	private static void confirm() throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.settle(800);
	}

	/** Drags the row by its handle onto the other row, as a finger would. */
	private static void dragRow(ListView list, int from, int to) throws InterruptedException {
		// Unlike row, uses on-screen children, so both positions must be visible rows.
		View handle = list.getChildAt(from).findViewById(R.id.list_item_img_drag);
		int x = handle.getLeft() + handle.getWidth() / 2;
		long start = SystemClock.uptimeMillis();
		// Down, move and up fall 50 ms apart, all at the handle's centre x and 5 pixels below each
		// row's top, so the finger is dropped inside the target row.
		list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, list.getChildAt(from).getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, x, list.getChildAt(to).getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, x, list.getChildAt(to).getTop() + 5, 0));
		AppHarness.settle(500);
	}

	/** Waits until the music database holds the playlist with these titles. */
	private void assertStored(final String playlistName, final List<String> titles) throws Exception {
		// The description names the playlist and expected titles, which helps when the wait fails.
		MusicLibraryFixture.await(playlistName + " holds " + titles, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Playlist playlist = mApp.getMusicDatabaseAdapter().getPlaylistDAO().getPlaylistByName(playlistName);
				// Stays false while no playlist has this name, for example before a create or
				// after a rename; the titles must also match in order.
				return playlist != null && titles(playlist.getTracks()).equals(titles);
			}
		});
	}

	private static List<String> titles(List<Track> tracks) {
		List<String> titles = new ArrayList<String>();
		for (Track track : tracks) {
			titles.add(track.getTitle());
		}
		return titles;
	}

	private void assertGone(Track track) {
		// Both the downloaded file and the database record must be gone; the title labels a
		// failure.
		assertFalse(track.getTitle(), new File(track.getFileLocation()).exists());
		assertNull(track.getTitle(), mApp.getMusicDatabaseAdapter().getTrack(track.getId()));
	}
}
