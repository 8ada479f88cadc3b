/*
 * Exercises the DAOs against a real OrmLite database in a temporary folder. Tracks are saved the
 * way downloads are. Saving a track creates or reuses its album and artist rows, so the album,
 * artist and playlist queries can be checked against them. Further tests cover cascading deletes,
 * ringtones looked up by media URI, and opening a database first created by the version 4 schema
 * helper. All five DAOs share one helper, which is closed after each test.
 */
package com.zaltadex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The DAOs' queries on a real OrmLite database, as LwmDatabaseAdapter.open() builds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaDaoTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private LwmMediaOrmLiteDbHelper mHelper;
	private TrackDao mTracks;
	private AlbumDao mAlbums;
	private ArtistDao mArtists;
	private PlaylistDao mPlaylists;
	private RingtoneDao mRingtones;

	@Before
	public void openDatabase() {
		// The temporary folder gives every test an empty database, so the counts asserted below
		// start at zero.
		mHelper = new LwmMediaOrmLiteDbHelper(RuntimeEnvironment.getApplication(), mFolder.getRoot().getPath());
		mTracks = new TrackDao(mHelper);
		mAlbums = new AlbumDao(mHelper);
		mArtists = new ArtistDao(mHelper);
		mPlaylists = new PlaylistDao(mHelper);
		mRingtones = new RingtoneDao(mHelper);
	}

	@After
	public void closeDatabase() {
		mHelper.close();
	}

	/** A track as MusicDatabaseMediator.saveDownloadedTrackToPlayerDB fills it. */
	private static Track downloadedTrack(String id, String title, int number) {
		// The id fills the item id, the source id and the file name, and the number is both track
		// number and position. All tracks built here share album "7:9" and artist "42" unless a
		// test changes them.
		Track track = new Track();
		track.setItemId(id);
		track.setSource("LWM");
		track.setSourceId(id);
		track.setTitle(title);
		track.setPrimaryArtistId("42");
		track.setPrimaryArtistName("The Band");
		track.setDuration(215);
		track.setTrackNumber(number);
		track.setAlbumId("7:9");
		track.setAlbumName("First Album");
		track.setFileLocation("/sdcard/music/" + id + ".mp3");
		track.setLastPlayed(new Date());
		track.setPosition(number);
		return track;
	}

	private static List<String> titles(List<Track> tracks) {
		List<String> titles = new ArrayList<String>();
		for (Track track : tracks) {
			titles.add(track.getTitle());
		}
		return titles;
	}

	@Test
	public void savedTracksAreFoundByAlbumArtistAndPlaylistInOrder() throws Exception {
		// Inserted B before A, so the A-then-B orders checked later cannot come from insertion
		// order.
		Track second = downloadedTrack("1:2", "B Side", 2);
		Track first = downloadedTrack("1:1", "A Side", 1);
		assertTrue(mTracks.insertTrack(second) > 0);
		assertTrue(mTracks.insertTrack(first) > 0);

		// both tracks share one album row and one artist row
		Album album = mAlbums.getAlbumBySourceId("7:9");
		assertEquals(1, mAlbums.getAlbumCount());
		// Compared as sets because the album's track order is not what this line checks.
		assertEquals(new HashSet<String>(Arrays.asList("A Side", "B Side")), new HashSet<String>(titles(album.getTracks())));
		Artist artist = mArtists.getArtistOrCreate(first);
		assertEquals(1, (int) mArtists.fetchArtistCount());
		// Comes back A then B although B was inserted first.
		assertEquals(Arrays.asList("A Side", "B Side"), titles(mArtists.getTrackList(artist, true)));
		assertEquals("First Album", mArtists.getAlbumList(artist).get(0).getTitle());
		assertEquals(1, mArtists.getArtistsWithFullTrackMusic(true).size());

		Track read = mTracks.fetchTrackBySourceAndID("LWM", "1:1");
		// getTrackNumber is boxed, hence Integer.valueOf for the comparison.
		assertEquals(Integer.valueOf(1), read.getTrackNumber());
		assertEquals(215, read.getDurationAsInt());

		// a playlist keeps the order it was given, and appends after it
		Playlist playlist = new Playlist();
		playlist.setName("Mine");
		playlist.setType(Playlist.Type.USER);
		long playlistId = mPlaylists.insertPlaylist(playlist);
		// Playlist order comes from these add calls, not from track numbers. B is added alone,
		// then A and C are appended after it, giving B, A, C.
		mPlaylists.addTrackToEndOfPlaylist(second, playlist);
		Track third = downloadedTrack("1:3", "C Side", 3);
		mTracks.insertTrack(third);
		mPlaylists.addAllTracksToToEndOfPlaylist(Arrays.asList(first, third), playlist);

		Playlist reread = mPlaylists.fetchPlaylist(playlistId);
		assertEquals(Arrays.asList("B Side", "A Side", "C Side"), titles(reread.getTracks()));
		// Positions count from zero, so the third of three tracks is at 2.
		assertEquals(2, mPlaylists.getTrackPositionInPlaylist(third.getId(), playlistId));
		// Removing index 0 drops "B Side", and the re-read shows the rest kept their order.
		assertTrue(mPlaylists.removeTrackAt(0, reread));
		assertEquals(Arrays.asList("A Side", "C Side"), titles(mPlaylists.fetchPlaylist(playlistId).getTracks()));
		assertEquals("Mine", mPlaylists.getPlaylistByName("Mine").getName());
	}

	@Test
	public void aSideloadedTrackWhoseAlbumIdADownloadAlsoHasGetsAnAlbumOfItsOwn() {
		Track downloaded = downloadedTrack("1:1", "A Side", 1);
		// The download's album id is set to "12" so it matches the media-store album id of the
		// sideloaded track below.
		downloaded.setAlbumId("12");
		mTracks.insertTrack(downloaded);
		// a song copied onto the phone, as Syncer reads it from the media store: its album has media store id 12
		Track sideloaded = downloadedTrack("57", "Campfire", 3);
		sideloaded.setSource("ANDROID");
		sideloaded.setPrimaryArtistId("3");
		sideloaded.setPrimaryArtistName("Sam Rowe");
		sideloaded.setAlbumId("12");
		sideloaded.setAlbumName("Summer Tapes");
		mTracks.insertTrack(sideloaded);

		// Sorted by title, so "First Album" comes before "Summer Tapes". Each album holds only its
		// own track, not both tracks sharing id "12".
		List<Album> albums = mAlbums.fetchList(null, "title");
		assertEquals(2, albums.size());
		assertEquals("First Album", albums.get(0).getTitle());
		assertEquals(Arrays.asList("A Side"), titles(albums.get(0).getTracks()));
		assertEquals("Summer Tapes", albums.get(1).getTitle());
		assertEquals(Arrays.asList("Campfire"), titles(albums.get(1).getTracks()));
	}

	@Test
	public void deletingTheAlbumRemovesItsTracksAndTheArtistLeftWithout() {
		Track track = downloadedTrack("1:1", "A Side", 1);
		mTracks.insertTrack(track);
		Album album = mAlbums.getAlbumBySourceId("7:9");

		// A single call also removes the album's track and the artist that no longer has tracks,
		// as the three counts below show.
		assertTrue(mAlbums.deleteAlbum(album.getId()));

		assertEquals(0, mTracks.fetchTrackCount());
		assertNull(mAlbums.fetchAlbum(album.getId()));
		assertEquals(0, (int) mArtists.fetchArtistCount());
	}

	@Test
	public void ringtonesAreLinkedToTheirArtistAndFoundByMediaUri() {
		Ringtone tone = new Ringtone();
		tone.setItemId("2:5");
		tone.setSource("LWM");
		tone.setSourceId("2:5");
		tone.setTitle("Ring");
		tone.setPrimaryArtistName("The Band");
		tone.setDuration(30);
		// The media URI is stored with the ringtone and later matched by its string form.
		tone.setAndroidMediaURI(Uri.parse("content://media/external/audio/media/5"));
		long id = mRingtones.insertRingtone(tone);

		// No artist id is set on the ringtone, so this artist row is the one created from its
		// artist name.
		Artist artist = mArtists.getArtistsWithRingtones(true).get(0);
		assertEquals("The Band", artist.getName());
		assertEquals("Ring", mRingtones.getRingtonesForArtist(artist, true).get(0).getTitle());
		Ringtone found = mRingtones.fetchRingtoneByMediaURI("content://media/external/audio/media/5");
		// getId is boxed, so it is cast to long to compare with the inserted id.
		assertEquals(id, (long) found.getId());
		assertEquals(Uri.parse("content://media/external/audio/media/5"), found.getAndroidMediaURI());

		assertTrue(mRingtones.deleteRingtone(id));
		assertEquals(0, mRingtones.fetchRingtoneCount());
	}

	@Test
	public void anUpgradeFromVersion4ThatFailsPartWayKeepsTheOldRows() throws Exception {
		// the version 4 schema, with an album whose source id it allowed to be empty
		String path = mFolder.newFolder().getPath();
		// A separate new folder, so the version 4 file is not the per-test database. The old
		// helper creates the version 4 schema there.
		SQLiteDatabase old = new LwmMediaDbHelper(RuntimeEnvironment.getApplication(), path, "lwm_media.db", null, 4)
				.getWritableDatabase();
		old.execSQL("INSERT INTO album(source, title, primary_artist_id, primary_artist_name) VALUES ('ANDROID', 'Tapes', '1', 'Me')");
		old.close();

		// Opening the same folder with the OrmLite helper upgrades the version 4 file. The album
		// row inserted above must still be readable afterwards.
		LwmMediaOrmLiteDbHelper helper = new LwmMediaOrmLiteDbHelper(RuntimeEnvironment.getApplication(), path);
		try {
			Cursor c = helper.getWritableDatabase().rawQuery("SELECT title FROM album", null);
			assertTrue(c.moveToFirst());
			assertEquals("Tapes", c.getString(0));
			// The cursor is closed before the helper is closed in finally.
			c.close();
		} finally {
			helper.close();
		}
	}
}
