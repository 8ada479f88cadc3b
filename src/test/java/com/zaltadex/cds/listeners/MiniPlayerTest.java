/*
 * Checks both mini players against a bound PlayerService over a library of three saved tracks. On
 * My Music, the drawer shows the playing track's title and artist, and its toggle, skip and
 * previous buttons change what plays. On the chooser, after the screen is left and brought back,
 * the strip shows the track and drives next, previous, shuffle, repeat, seek and play. setUp
 * empties the library, binds the service and turns enable_player_widget on; tearDown turns it off
 * and destroys the service.
 */
package com.zaltadex.cds.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.zaltadex.android.player.MusicLibraryFixture;
import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.android.player.activities.mymusic.MyMusicActivity;
import com.zaltadex.android.player.services.PlayerService;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.HomePageChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/**
 * Job: the mini players. With enable_player_widget on, the screens show the track the player service plays in a
 * drawer at their bottom, with its play toggle, skip and previous buttons; the welcome screen (HomePageChooserActivity)
 * has its own strip instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

	private LwmMusicStoreApp mApp;
	/**
	 * Controller of the bound player service, kept so that tearDown can destroy it.
	 */
	private ServiceController<PlayerService> mService;

	@Before
	public void setUp() throws Exception {
		mApp = AppHarness.app();
		MusicLibraryFixture.emptyLibrary(mApp);
		mService = MusicLibraryFixture.bindPlayerService(mApp);
		AppHarness.app("enable_player_widget=true");
	}

	@After
	public void tearDown() throws Exception {
		AppHarness.app("enable_player_widget=false");
		mService.destroy();
	}

	@Test
	public void myMusicShowsThePlayingTrackAndItsButtonsPauseSkipAndGoBack() throws Exception {
		// Three tracks are saved. Per the assertions below, the first song played is Night Drive
		// and skipping moves to Paper Boats.
		MusicLibraryFixture.saveDownloadedTrack(mApp, "301", "201");
		MusicLibraryFixture.saveDownloadedTrack(mApp, "302", "201");
		MusicLibraryFixture.saveDownloadedTrack(mApp, "304", "202");
		Intent intent = new Intent(mApp, MyMusicActivity.class);
		intent.putExtra(MyMusicActivity.REQUESTED_TAB_INDEX, MyMusicActivity.TAB_INDEX_SONGS);
		MyMusicActivity myMusic = Robolectric.buildActivity(MyMusicActivity.class, intent).setup().get();
		MusicLibraryFixture.playFirstSong(myMusic);
		AppHarness.settle(500);

		SlidingDrawer widget = (SlidingDrawer) myMusic.findViewById(R.id.drawer);
		// Playing a song opens the drawer, and while the player plays the toggle shows the pause
		// image.
		assertTrue(widget.isOpened());
		assertEquals("Night Drive", text(widget, R.id.title));
		assertEquals("The Night Owls", text(widget, R.id.artist));
		assertEquals(R.drawable.widget_pause, toggleImage(widget));

		// Each press settles for 300 ms so the widget has redrawn from the player's new state
		// before the next check.
		press(widget, R.id.play_toggle);
		assertEquals(R.drawable.widget_play, toggleImage(widget));
		press(widget, R.id.play_toggle);
		assertEquals(R.drawable.widget_pause, toggleImage(widget));
		press(widget, R.id.skip);
		assertEquals("Paper Boats", text(widget, R.id.title));
		assertEquals("Ada Lark", text(widget, R.id.artist));
		press(widget, R.id.prev);
		assertEquals("Night Drive", text(widget, R.id.title));
	}

	/**
	 * The welcome screen's own mini player (not the drawer) follows the player while the screen is in front, and
	 * its buttons act on what the player does when it comes back.
	 */
	@Test
	public void theChooserStripFollowsThePlayerAcrossLeavingAndComingBack() throws Exception {
		MusicLibraryFixture.saveDownloadedTrack(mApp, "301", "201");
		MusicLibraryFixture.saveDownloadedTrack(mApp, "302", "201");
		MusicLibraryFixture.saveDownloadedTrack(mApp, "304", "202");
		ActivityController<HomePageChooserActivity> controller = Robolectric.buildActivity(HomePageChooserActivity.class).setup();
		HomePageChooserActivity chooser = controller.get();
		// The chooser has no drawer, and its strip's title stays invisible while nothing has been
		// played.
		assertNull(chooser.findViewById(R.id.drawer));
		assertEquals(View.INVISIBLE, chooser.findViewById(R.id.trackTitle).getVisibility());

		// My Library > Songs, play the first; the player screen opens over it
		chooser.findViewById(R.id.btnMenu).performClick();
		MusicLibraryFixture.chooseMenuItem(mApp.getString(R.string.cm_songs));
		// Robolectric records the Songs screen the menu asked for without starting it, so the test
		// stops the chooser, as leaving it would, and builds the screen itself.
		Intent songsIntent = shadowOf(chooser).getNextStartedActivity();
		controller.pause().stop();
		MyMusicActivity myMusic = Robolectric.buildActivity(MyMusicActivity.class, songsIntent).setup().get();
		MusicLibraryFixture.playFirstSong(myMusic);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				AppHarness.awaitNextStartedActivity(myMusic, 2000)).setup().get();
		AppHarness.settle(300);

		// Bringing the chooser back to the front is when the strip must pick up the track that
		// started while it was stopped.
		controller.restart().start().resume();
		AppHarness.settle(300);
		View strip = chooser.getWindow().getDecorView();
		assertEquals("Night Drive", text(strip, R.id.trackTitle));
		assertEquals("The Night Owls", text(strip, R.id.artistName));
		// The strip's buttons are compared by the resource id their background was created from.
		assertEquals(R.drawable.player_pause, background(strip, R.id.btnPlay));
		press(strip, R.id.btnNext);
		assertEquals("Paper Boats", text(strip, R.id.trackTitle));
		press(strip, R.id.btnPrev);
		assertEquals("Night Drive", text(strip, R.id.trackTitle));
		press(strip, R.id.btnShuffle);
		assertEquals(R.drawable.player_shuffle_on, background(strip, R.id.btnShuffle));
		press(strip, R.id.btnRepeat);
		assertEquals(R.drawable.player_repeat_on, background(strip, R.id.btnRepeat));
		SeekBar seekBar = (SeekBar) chooser.findViewById(R.id.seekBar);
		// setProgress alone only moves the bar. Calling onStopTrackingTouch by hand is what makes
		// the strip seek the player.
		seekBar.setProgress(90);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		// the player screen, still open behind, shows where the player went
		final View playerScreen = player.getWindow().getDecorView();
		// Polls until the player screen's time text reads 01:30 after the seek.
		MusicLibraryFixture.await("the player is at 01:30", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "01:30".equals(text(playerScreen, R.id.textRemainingTime));
			}
		});

		// paused on the player screen while the chooser is away: back on it, play plays
		controller.pause().stop();
		player.findViewById(R.id.btnPlay).performClick();
		AppHarness.settle(300);
		controller.restart().start().resume();
		AppHarness.settle(300);
		// Back in front, the strip shows the play image because the player is paused. Pressing it
		// must resume playback and bring back the pause image.
		assertEquals(R.drawable.player_play, background(strip, R.id.btnPlay));
		press(strip, R.id.btnPlay);
		assertEquals(R.drawable.player_pause, background(strip, R.id.btnPlay));
	}

	private static void press(View widget, int button) throws InterruptedException {
		widget.findViewById(button).performClick();
		AppHarness.settle(300);
	}

	private static String text(View widget, int view) {
		return ((TextView) widget.findViewById(view)).getText().toString();
	}

	private static int background(View screen, int button) {
		// Robolectric's drawable shadow reports the resource id a drawable was created from, so
		// images are compared by id rather than by content.
		return shadowOf(screen.findViewById(button).getBackground()).getCreatedFromResId();
	}

	private static int toggleImage(View widget) {
		return shadowOf(((ImageButton) widget.findViewById(R.id.play_toggle)).getDrawable()).getCreatedFromResId();
	}

}
