/*
 * Drives the music player end to end. Before each test the library is emptied and PlayerService is
 * bound; afterwards the service is destroyed. Most tests start from playPlaylist, which saves
 * three tracks, builds the playlist "Mix" and plays it from My Music. The tests then press buttons
 * on the player screen or its notification. After each click the helpers let the app's threads run
 * for 300 ms, so the player's asynchronous updates reach the views before the assertions read
 * them.
 */
package com.zaltadex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.android.player.activities.mymusic.AlbumDetailActivity;
import com.zaltadex.android.player.activities.mymusic.MyMusicActivity;
import com.zaltadex.android.player.activities.mymusic.PlaylistSongsActivity;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.android.player.services.PlayerService;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.SplashActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;
import com.zaltadex.player.support.NoOpPlayerServiceListener;
import com.zaltadex.store.storefront.client.media.MediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job: play music. Tracks saved in the music database as downloads leave them are played from My Music, a
 * playlist or the player screen, through the bound PlayerService and its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMusicTest {

	/**
	 * playPlaylist saves tracks 301, 302 and 304 in that order, and the queue plays them in that
	 * order. So Sunrise Avenue is 301, Paper Boats is 302 and Night Drive is 304.
	 */
	private static final String SUNRISE = "Sunrise Avenue";
	private static final String PAPER_BOATS = "Paper Boats";
	private static final String NIGHT_DRIVE = "Night Drive";

	/**
	 * mService is kept so tearDown can destroy the service each test bound.
	 */
	private LwmMusicStoreApp mApp;
	private ServiceController<PlayerService> mService;
	/** The tracks of the playlist playPlaylist plays. */
	private final List<Track> mMix = new ArrayList<Track>();

	@Before
	public void setUp() throws Exception {
		mApp = AppHarness.app();
		// The library is emptied before binding, so initPlaylists in bindPlayerService loads only
		// the emptied play queue and recently added list.
		MusicLibraryFixture.emptyLibrary(mApp);
		mService = MusicLibraryFixture.bindPlayerService(mApp);
	}

	@After
	public void tearDown() {
		// Destroying the service stops playback, so the next test binds a fresh PlayerService.
		mService.destroy();
	}

	@Test
	public void aDownloadedTrackPlaysFromMyMusicWithItsTitleArtistAndNotification() throws Exception {
		// Two tracks from different albums give the Songs tab two rows.
		MusicLibraryFixture.saveDownloadedTrack(mApp, "301", "201");
		MusicLibraryFixture.saveDownloadedTrack(mApp, "304", "202");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The test only goes on once the splash screen has started its next activity within 20 s.
		assertNotNull(AppHarness.awaitNextStartedActivity(splash, 20000));

		// The menu item starts My Music from the splash screen, and that started intent is used to
		// build MyMusicActivity.
		MusicLibraryFixture.musicLibraryMenuItem(mApp).startActivity(splash);
		MyMusicActivity myMusic = Robolectric.buildActivity(MyMusicActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		myMusic.getTabHost().getTabWidget().getChildTabViewAt(MyMusicActivity.TAB_INDEX_SONGS).performClick();
		// Switching tabs loads the song list off the main thread, hence the settle.
		AppHarness.settle(300);
		// The first row is expected to be Night Drive, not the first track saved (Sunrise Avenue,
		// 301); it comes first alphabetically.
		MusicLibraryFixture.playFirstSong(myMusic);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				AppHarness.awaitNextStartedActivity(myMusic, 2000)).setup().get();
		AppHarness.settle(500);

		assertEquals(NIGHT_DRIVE, text(player, R.id.textTitle));
		assertEquals("The Night Owls", text(player, R.id.textArtist));
		// The notification shows the title first, then the artist.
		assertEquals(Arrays.asList(NIGHT_DRIVE, "The Night Owls"), notificationTexts());
		// the player entry of the sliding menu, scrolled into view
		SlidingMenu menu = slidingMenu(player);
		// The player entry is the last row of the sliding menu, so the list is scrolled to its
		// end. The main looper is idled for the scroll before the rows are read.
		menu.toggle();
		ListView entries = (ListView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0);
		entries.setSelection(entries.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppHarness.settle(300);
		assertTrue(AppHarness.visibleTexts(entries).contains("row: " + NIGHT_DRIVE + " - The Night Owls"));
	}

	@Test
	public void nextPreviousRepeatAndShuffleFollowTheQueueRules() throws Exception {
		PlayerActivity player = playPlaylist();
		assertEquals(SUNRISE, text(player, R.id.textTitle));
		assertEquals("Ada Lark", text(player, R.id.textArtist));

		// On the first track with repeat off, previous stays put and shows error_failed_previous.
		press(player, R.id.btnPrev);
		assertEquals(SUNRISE, text(player, R.id.textTitle));
		assertEquals(mApp.getString(R.string.error_failed_previous), ShadowToast.getTextOfLatestToast());
		press(player, R.id.btnNext);
		assertEquals(PAPER_BOATS, text(player, R.id.textTitle));
		press(player, R.id.btnNext);
		// From Paper Boats, one next reaches Night Drive and the next one fails with
		// error_failed_next.
		press(player, R.id.btnNext);
		assertEquals(NIGHT_DRIVE, text(player, R.id.textTitle));
		assertEquals(mApp.getString(R.string.error_failed_next), ShadowToast.getTextOfLatestToast());

		// With repeat on, next wraps from the last track to the first and previous wraps from the
		// first back to the last. The second repeat press turns repeat off again before shuffle is
		// tested.
		press(player, R.id.btnRepeat);
		press(player, R.id.btnNext);
		assertEquals(SUNRISE, text(player, R.id.textTitle));
		press(player, R.id.btnPrev);
		assertEquals(NIGHT_DRIVE, text(player, R.id.textTitle));
		press(player, R.id.btnRepeat);

		// shuffle plays the whole queue once, in any order, then has nothing next; previous goes back
		press(player, R.id.btnShuffle);
		List<String> shuffled = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			press(player, R.id.btnNext);
			shuffled.add(text(player, R.id.textTitle));
		}
		assertEquals(new HashSet<String>(Arrays.asList(SUNRISE, PAPER_BOATS, NIGHT_DRIVE)), new HashSet<String>(shuffled));
		// Counting toasts shows a new toast appeared. The latest toast's text is already
		// error_failed_next from earlier, so checking the text alone would prove nothing.
		int toasts = ShadowToast.shownToastCount();
		press(player, R.id.btnNext);
		assertEquals(shuffled.get(2), text(player, R.id.textTitle));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		press(player, R.id.btnPrev);
		assertEquals(shuffled.get(1), text(player, R.id.textTitle));
	}

	@Test
	public void removingThePlayingSongFromTheQueueWithShuffleOnPlaysOn() throws Exception {
		PlayerActivity player = playPlaylist();
		press(player, R.id.btnShuffle);
		// the play queue's own screen: "Remove from playlist" on the song playing
		Intent intent = new Intent(mApp, PlaylistSongsActivity.class);
		// The extra must be a long, hence longValue() on the queue's Long ID.
		intent.putExtra("playlist_id", mApp.getLwmPlayer().getPlayqueue().getId().longValue());
		PlaylistSongsActivity queue = Robolectric.buildActivity(PlaylistSongsActivity.class, intent).setup().get();
		MusicLibraryFixture.awaitList(queue.getWindow().getDecorView());
		ListView songs = (ListView) queue.findViewById(R.id.generic_list);
		// A long press on row 0 (Sunrise Avenue, the song playing) opens the context menu that
		// chooseMenuItem reads.
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.list_item_text_container).performLongClick();
		MusicLibraryFixture.chooseMenuItem(mApp.getString(R.string.cm_player_remove_from_playlist));
		AppHarness.settle(300);

		// Only the other two songs remain, and the pause image shows the player is still playing.
		assertEquals(Arrays.asList("row: " + PAPER_BOATS + " | Ada Lark", "row: " + NIGHT_DRIVE + " | The Night Owls"),
				AppHarness.rows(queue));
		assertEquals(R.drawable.player_pause, playButtonImage(player));
	}

	@Test
	public void seekingAndTrackEndsMoveThroughThePlaylist() throws Exception {
		PlayerActivity player = playPlaylist();
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
		// setProgress alone does not seek. The listener's onStopTrackingTouch is called directly,
		// as releasing the thumb would. Progress 90 must show as "01:30", so progress counts
		// seconds here.
		seekBar.setProgress(90);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		final PlayerActivity screen = player;
		// The position reaches the screen asynchronously, so the test polls for it.
		MusicLibraryFixture.await("the player shows the position", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "01:30".equals(text(screen, R.id.textRemainingTime));
			}
		});
		// more than two seconds in, previous starts the track again
		press(player, R.id.btnPrev);
		// Restarting keeps the title and resets the time to 00:00.
		assertEquals(SUNRISE, text(player, R.id.textTitle));
		assertEquals("00:00", text(player, R.id.textRemainingTime));

		trackPlaysToItsEnd();
		assertEquals(PAPER_BOATS, text(player, R.id.textTitle));
		// After Paper Boats ends on its own, next moves to Night Drive, the last track, whose end
		// is then played through.
		press(player, R.id.btnNext);
		trackPlaysToItsEnd();
		// the end of the last track stops the player at the start of the queue
		assertEquals(SUNRISE, text(player, R.id.textTitle));
		assertEquals(R.drawable.player_play, playButtonImage(player));
		// Stopping at the end of the queue shows the play image and removes every notification.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void theNotificationButtonsPauseSkipAndExit() throws Exception {
		PlayerActivity player = playPlaylist();
		assertEquals(R.drawable.player_pause, playButtonImage(player));

		// play_toggle pauses (play image) and resumes (pause image). skip moves to the next track
		// and updates the notification. cancel stops playback and removes the notification.
		clickNotification(R.id.play_toggle);
		assertEquals(R.drawable.player_play, playButtonImage(player));
		clickNotification(R.id.play_toggle);
		assertEquals(R.drawable.player_pause, playButtonImage(player));
		clickNotification(R.id.skip);
		assertEquals(PAPER_BOATS, text(player, R.id.textTitle));
		assertEquals(Arrays.asList(PAPER_BOATS, "Ada Lark"), notificationTexts());
		clickNotification(R.id.cancel);
		assertEquals(R.drawable.player_play, playButtonImage(player));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void aPreviewPausesTheTrackAndItsStopResumesIt() throws Exception {
		PlayerActivity player = playPlaylist();
		final List<String> heard = new ArrayList<String>();
		PlayerServiceMediator mediator = player.getPlayerServiceMediator();
		// The listener records the order in which the mediator reports events, so the assertions
		// check the sequence, not just the final state.
		mediator.registerListener(new NoOpPlayerServiceListener() {
			@Override
			public void onMusicPlay() {
				heard.add("play");
			}

			@Override
			public void onMusicPause() {
				heard.add("pause");
			}

			@Override
			public void onPreviewPlay(String url) {
				heard.add("preview " + url);
			}

			@Override
			public void onPreviewStop(String url) {
				heard.add("preview stopped " + url);
			}
		});
		// The preview URL is built for track 305, which is not in the Mix playlist.
		String url = new MediaClient(Configuration.getStorefrontConfig(), null).getPreviewURL("305");

		mediator.playPreview(url);
		AppHarness.settle(300);
		// Starting a preview first pauses the track. Stopping it resumes the track, which is still
		// Sunrise Avenue.
		assertEquals(Arrays.asList("pause", "preview " + url), heard);
		mediator.stopPreview();
		AppHarness.settle(300);
		assertEquals(Arrays.asList("pause", "preview " + url, "preview stopped " + url, "play"), heard);
		assertEquals(SUNRISE, text(player, R.id.textTitle));

		// exit from the notification during a preview ends the preview too, and the track stays stopped after it
		mediator.playPreview(url);
		AppHarness.settle(300);
		clickNotification(R.id.cancel);
		assertEquals("preview stopped " + url, heard.get(heard.size() - 1));
		// The track is given 216 s to play out. The play image afterwards shows it was never
		// resumed.
		trackPlaysToItsEnd();
		assertEquals(R.drawable.player_play, playButtonImage(player));
	}

	@Test
	public void tracksThatCannotBePlayedShowTheErrorStrings() throws Exception {
		// a file gone from the card: the player says so and goes on with the next track
		PlayerActivity player = playPlaylist();
		// Deleting Paper Boats' file makes the next press fail on it. The player shows
		// error_failed_play and goes on to Night Drive.
		new File(mMix.get(1).getFileLocation()).delete();
		press(player, R.id.btnNext);
		assertTrue(ShadowToast.showedToast(mApp.getString(R.string.error_failed_play)));
		assertEquals(NIGHT_DRIVE, text(player, R.id.textTitle));

		// an encrypted rental track without a rental subscription
		Track rental = MusicLibraryFixture.saveDownloadedTrack(mApp, "307", "203", ".koz");
		Intent intent = new Intent(mApp, AlbumDetailActivity.class);
		intent.putExtra("album_id", mApp.getMusicDatabaseAdapter().getAlbum(rental).getId());
		AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
		MusicLibraryFixture.awaitList(album.getWindow().getDecorView());
		ListView tracks = (ListView) album.findViewById(R.id.generic_list);
		tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.list_item_text_container).performLongClick();
		MusicLibraryFixture.chooseMenuItem(mApp.getString(R.string.cm_player_play));
		AppHarness.settle(300);
		// Playing it without a rental subscription shows error_no_subscription and leaves the
		// current track unchanged.
		assertEquals(mApp.getString(R.string.error_no_subscription), ShadowToast.getTextOfLatestToast());
		assertEquals(NIGHT_DRIVE, text(player, R.id.textTitle));
	}

	/**
	 * Makes the playlist "Mix" of three tracks as the add-to-new-playlist command does and plays it from the
	 * Playlists tab of My Music; returns the player screen that opens.
	 */
	private PlayerActivity playPlaylist() throws Exception {
		PlayerPlaylist mix = new PlayerPlaylist(mApp.getMusicDatabaseAdapter(), "Mix");
		// The playlist is registered with the player before songs are added, the same way the
		// add-to-new-playlist command does it.
		mApp.getLwmPlayer().getPlayerPlaylists().add(mix);
		mMix.add(MusicLibraryFixture.saveDownloadedTrack(mApp, "301", "201"));
		mMix.add(MusicLibraryFixture.saveDownloadedTrack(mApp, "302", "201"));
		mMix.add(MusicLibraryFixture.saveDownloadedTrack(mApp, "304", "202"));
		for (Track track : mMix) {
			mix.addSong(track);
		}
		final Playlist stored = mix.getPlaylist();
		// The playlist is written off the main thread, so the test waits until all three tracks
		// are stored before opening My Music.
		MusicLibraryFixture.await("the playlist is stored", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stored.getTracks().size() == 3;
			}
		});
		Intent intent = new Intent(mApp, MyMusicActivity.class);
		intent.putExtra(MyMusicActivity.REQUESTED_TAB_INDEX, MyMusicActivity.TAB_INDEX_PLAYLISTS);
		MyMusicActivity myMusic = Robolectric.buildActivity(MyMusicActivity.class, intent).setup().get();
		MusicLibraryFixture.awaitList(myMusic.findViewById(R.id.realtabcontent));
		ListView playlists = (ListView) myMusic.findViewById(R.id.realtabcontent).findViewById(R.id.generic_list);
		// Row 2 is used because the play queue and the recently added list take rows 0 and 1. The
		// label assertion catches any other order.
		View mixRow = playlists.getAdapter().getView(2, null, playlists);
		assertEquals("Mix", ((TextView) mixRow.findViewById(R.id.list_item_text1)).getText().toString());
		mixRow.findViewById(R.id.list_item_btn_play).performClick();
		AppHarness.settle(300);
		// The play button starts the player through the application context, so the intent is read
		// from the app's shadow, not from My Music's.
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				shadowOf(mApp).getNextStartedActivity()).setup().get();
		AppHarness.settle(300);
		return player;
	}

	private static void press(PlayerActivity player, int button) throws InterruptedException {
		player.findViewById(button).performClick();
		AppHarness.settle(300);
	}

	private static String text(PlayerActivity player, int view) {
		return ((TextView) player.findViewById(view)).getText().toString();
	}

	private static int playButtonImage(PlayerActivity player) {
		// The resource the button's drawable was created from tells the state: player_pause while
		// playing, player_play when paused or stopped.
		return shadowOf(((ImageButton) player.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
	}

	/** Lets the host's media player reach the end of the track playing. */
	private static void trackPlaysToItsEnd() throws InterruptedException {
		// 216 s is one second more than the 215 s every data source lasts in the fixture, so the
		// completion fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(216));
		AppHarness.settle(300);
	}

	private NotificationManager notifications() {
		return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The player notification as the status bar shows it. */
	private View notificationView() {
		// The first notification is the player's. Its RemoteViews are turned into real views so
		// the tests can read their texts and click their buttons.
		return shadowOf(notifications()).getAllNotifications().get(0).contentView.apply(mApp, new FrameLayout(mApp));
	}

	private List<String> notificationTexts() {
		return AppHarness.visibleTexts(notificationView());
	}

	private void clickNotification(int button) throws InterruptedException {
		notificationView().findViewById(button).performClick();
		AppHarness.settle(300);
	}

	private static SlidingMenu slidingMenu(PlayerActivity player) {
		// The sliding menu is the first child of the activity's content view.
		return (SlidingMenu) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}
}
