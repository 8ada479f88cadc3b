package com.zaltadex.android.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.player.services.PlayerService;
import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.data.PurchaseRecord;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.slidingmenu.LibraryNavigationItem;
import com.zaltadex.cds.slidingmenu.SlidingMenuItem;
import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The player's surroundings in a test: a music database holding only what the test saves (the database stays open
 * for the whole test run), tracks saved as a finished download saves them, the bound PlayerService, and the
 * context menus the screens show.
 */
public final class MusicLibraryFixture {

	/** The storefront stub's media file, the audio of every saved track. */
	private static final File AUDIO = new File("stubs/data/storefront/silence.mp3");

	private MusicLibraryFixture() {
	}

	/**
	 * Removes the tracks, albums and own playlists earlier tests left; the play queue and the recently added list
	 * (the first two playlists) stay, emptied.
	 */
	public static void emptyLibrary(LwmMusicStoreApp app) throws Exception {
		LwmDatabaseAdapter db = app.getMusicDatabaseAdapter();
		for (Track track : db.getAllTracksList()) {
			db.deleteTrack(track);
		}
		for (Album album : db.getAlbums(true, null, "title")) {
			db.deleteAlbum(album);
		}
		List<Playlist> playlists = db.getAllPlaylistsList();
		for (int i = 2; i < playlists.size(); i++) {
			db.getPlaylistDAO().deletePlaylist(playlists.get(i).getId());
		}
	}

	/**
	 * Creates the player service as Android would and lets the app's mediators bind to it. The host's media
	 * player knows every data source as 215 s of audio.
	 */
	public static ServiceController<PlayerService> bindPlayerService(LwmMusicStoreApp app) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
		app.getLwmPlayer().initPlaylists();
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
		Intent intent = new Intent(app, PlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, PlayerService.class), service.get().onBind(intent));
		return service;
	}

	/** Saves the catalog's track as its download would, as an .mp3 file, and returns the stored track. */
	public static Track saveDownloadedTrack(LwmMusicStoreApp app, String trackId, String albumId) throws Exception {
		return saveDownloadedTrack(app, trackId, albumId, Constants.MEDIA_EXT_MP3);
	}

	/** Saves the catalog's track as its download would, in a file with the given extension (".koz": encrypted). */
	public static Track saveDownloadedTrack(LwmMusicStoreApp app, String trackId, String albumId, String extension)
			throws Exception {
		TrackDTO dto = GetTrackRequest.request().config(Configuration.getCatalogConfig()).itemID(trackId)
				.albumID(albumId).build().execute();
		File file = new File(Constants.MEDIA_PATH, trackId + extension);
		file.getParentFile().mkdirs();
		Files.copy(AUDIO.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		DownloadRecord record = new DownloadRecord(System.currentTimeMillis(),
				new PurchaseRecord(dto, "tx-" + trackId, "1", FeeState.NO_FEE), "1");
		app.getMusicDatabaseMediator().saveDownloadedTrackToPlayerDB(record, file.getAbsolutePath());
		return app.getMusicDatabaseAdapter().getTrackByItemID(dto.getID());
	}

	/**
	 * Lets the app's threads run until the condition holds (the music database is written, and the lists are
	 * loaded, off the main thread); fails after 10 s.
	 */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still waiting: " + what);
			}
			AppHarness.settle(50);
		}
	}

	/** Taps the play button of the first song in My Music's list, once the list has loaded. */
	public static void playFirstSong(Activity myMusic) throws Exception {
		awaitList(myMusic.findViewById(R.id.realtabcontent));
		ListView songs = (ListView) myMusic.findViewById(R.id.realtabcontent).findViewById(R.id.generic_list);
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.list_item_btn_play).performClick();
	}

	/** The sliding menu's item that opens the music library (My Music). */
	public static LibraryNavigationItem musicLibraryMenuItem(LwmMusicStoreApp app) {
		for (SlidingMenuItem item : app.getMenuItems()) {
			if (item instanceof LibraryNavigationItem
					&& ((LibraryNavigationItem) item).getContentMode() == ContentMode.FULL_TRACK_MUSIC) {
				return (LibraryNavigationItem) item;
			}
		}
		throw new AssertionError("no music library in the sliding menu");
	}

	/** Waits until the list screen (or tab) in the view has loaded its rows. */
	public static void awaitList(final View screen) throws Exception {
		await("the list is loaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View loading = screen.findViewById(R.id.loading);
				return loading == null || loading.getVisibility() != View.VISIBLE;
			}
		});
	}

	/** The item labels of the context menu on screen. */
	public static List<String> menuLabels() {
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			labels.add(String.valueOf(((ContextMenuItem) adapter.getItem(i)).getText()));
		}
		return labels;
	}

	/** Taps the item of the context menu on screen. */
	public static void chooseMenuItem(String label) {
		int position = menuLabels().indexOf(label);
		if (position < 0) {
			throw new AssertionError("no \"" + label + "\" in the menu " + menuLabels());
		}
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
