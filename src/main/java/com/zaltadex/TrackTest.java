/*
 * Drives a database adapter through manual checks whose results go only to the debug log, with no
 * assertions. One check stores a fixed track, reads it back by row id, bumps its play counters,
 * looks up its album and artist, then deletes it and reports whether the album and artist lists
 * emptied too. The other stores a generated eleven-track album, then deletes tracks and finally
 * the album, logging counts after each step.
 */
package com.zaltadex;

import android.util.Log;

import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Track;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class TrackTest {

	public static final String tag = TrackTest.class.getName();
	
	private final Track mTrack = new Track();
	private final LwmDatabaseAdapter mAdapter;
	
	/**
	 * Fills every field of the shared fixture track up front, so the same values are inserted each
	 * time runTrackTest runs.
	 */
	public TrackTest(LwmDatabaseAdapter adapter) {
		mAdapter = adapter;
		mTrack.setSource("LWM");
		mTrack.setSourceId("33345333");
		mTrack.setTitle("Livin' on a Prayer");
		mTrack.setPrimaryArtistId("ARTIST1");
		mTrack.setPrimaryArtistName("Bon Jovi");
		mTrack.setDuration(204L);
		mTrack.setTrackNumber(1);
		mTrack.setAlbumId("ALBUM1");
		mTrack.setAlbumName("Slippery When Wet");
		mTrack.setFileLocation("/data/data/file.koz");
		mTrack.setKey("0123456ACCA");
		mTrack.setPlayCount(0);
		mTrack.setPlayCountUpdate(0);
		mTrack.setLastPlayed(GregorianCalendar.getInstance().getTime());
		mTrack.setItemId("33345333");
                mTrack.setImageURL("TEST_URL");
		mTrack.setFavorite(false);
	}
	
	public Track getTrack() {
		return mTrack;
	}
	
	/**
	 * The row id returned by addTrack is the key for every later getTrack call in this method.
	 */
	public void runTrackTest() throws SQLException {
		long rowId = mAdapter.addTrack(getTrack());
		
		List<Track> l = mAdapter.getAllTracksList();
		Track t = l.get(0);
		
		Log.d(tag, "Number of Tracks: " + l.size());
		Log.d(tag, "0 Track from list: " + t.getTitle());
		
		List<Album> albumlist = mAdapter.getAllAlbumsList();
		Log.d(tag, "Number of Albums: " + albumlist.size());
		
		List<Artist> artistlist = mAdapter.getAllArtistsList();
		Log.d(tag, "Number of Artists: " + artistlist.size());
		
		Track t2 = mAdapter.getTrack(rowId);
		Log.d(tag, "Track from getter: " + t2.getTitle());
		
		Log.d(tag, "Track playCount: " + t2.getPlayCount());
		Log.d(tag, "Track playCountUpdate: " + t2.getPlayCountUpdate());
		
		// Both counters start at zero in the fixture, so after the update a fresh read is expected
		// to show 1 and 1.
		t2.setPlayCount(t2.getPlayCount() + 1);
		t2.setPlayCountUpdate(t2.getPlayCountUpdate() + 1);
		
		mAdapter.updateTrack(t2);
		
		
		// Reads the row again so the logged counters come from storage rather than from the
		// modified t2 object.
		Track t3 = mAdapter.getTrack(rowId);
		Log.d(tag, "Track from getter: " + t3.getTitle());
		
		Log.d(tag, "Track playCount: " + t3.getPlayCount());
		Log.d(tag, "Track playCountUpdate: " + t3.getPlayCountUpdate());
		
		
		Album a = mAdapter.getAlbum(t3);
		Log.d(tag, "Album Reference: " + a.getTitle());
		
		
		Artist art = mAdapter.getArtist(t3);
		Log.d(tag, "Artist Reference: " + art.getName());
			
		List<Track> artistList = mAdapter.getArtistTracks(art);
		Log.d(tag, "Artist Track count: " + artistList.size());
		
		Iterator<Track> it = artistList.iterator();
		
		while(it.hasNext()) {
			Log.d(tag, "Artist Track: " + it.next().getTitle());
		}

		
		// Test deleting the track
		mAdapter.deleteTrack(t2);
		// A null result from getTrack is what this check treats as a successful delete.
		Track t4 = mAdapter.getTrack(rowId);
		if (t4 == null) {
			Log.d(tag, "Track deleted");
		} else {
			Log.d(tag, "Track not deleted");
		}
		// An empty album or artist list here is logged as the delete having removed them along
		// with the track.
		List<Album> al = mAdapter.getAllAlbumsList();
		if (al.size() == 0) {
			Log.d(tag, "Album deleted");
		} else {
			Log.d(tag, "Album not deleted");
		}
		
		List<Artist> ar = mAdapter.getAllArtistsList();
		if (ar.size() == 0) {
			Log.d(tag, "Artist deleted");
		} else {
			Log.d(tag, "Artist not deleted");
		}
	}
	
	public void runAlbumTests() throws SQLException {
		//Add a number of tracks
		//Generate tracks
		Album a = generateAlbum();
		// The album carries its eleven tracks, so the track and artist counts read next reveal
		// what addAlbum stored besides the album row.
		mAdapter.addAlbum(a);
		
		List<Album> l1 = mAdapter.getAllAlbumsList();
		Log.d(tag, "Number of Albums: " + l1.size());
		Album a1 = mAdapter.getAlbum(l1.get(0).getId());
		
		List<Track> l = mAdapter.getAllTracksList();
		Log.d(tag, "Number of Tracks: " + l.size());
		
		List<Artist> l2 = mAdapter.getAllArtistsList();
		Log.d(tag, "Number of Artists: " + l2.size());
		
		// Requires at least one artist row; the first one listed is reloaded by its id.
		Artist art = mAdapter.getArtist(l2.get(0).getId());
		Log.d(tag, "Name of Artist 0: " + art.getName());
		
		List<Track> artistList = mAdapter.getArtistTracks(art);
		Log.d(tag, "Artist Track count: " + artistList.size());
		
		Iterator<Track> it = artistList.iterator();
		
		while(it.hasNext()) {
			Track t = it.next();
			Log.d(tag, "Artist Track: " + t.getTitle());
		}
		
		Log.d(tag, "Deleting 2 Tracks");
		// now remove tracks and check that album remains
		mAdapter.deleteTrack(l.get(6));
		mAdapter.deleteTrack(l.get(4));
		
		Log.d(tag, "Making sure album is still there");
		l1 = mAdapter.getAllAlbumsList();
		Log.d(tag, "Number of Albums: " + l1.size());
		
		Log.d(tag, "Cheking track count");
		List<Track> t = mAdapter.getAllTracksList();
		Log.d(tag, "Number of Tracks: " + t.size());
		
		
		// Now delete album with all tracks
		Log.d(tag, "Deleting album");
		// a1 was loaded by id before the track deletes; the counts logged next show whether its
		// remaining tracks and its artist go with it.
		mAdapter.deleteAlbum(a1);
		
		Log.d(tag, "Cheking album count");
		l1 = mAdapter.getAllAlbumsList();
		Log.d(tag, "Number of Albums: " + l1.size());
		
		Log.d(tag, "Cheking track count");
		l = mAdapter.getAllTracksList();
		Log.d(tag, "Number of Tracks: " + l.size());
		
		
		List<Artist> artist2 = mAdapter.getAllArtistsList();
		Log.d(tag, "Number of Artists: " + artist2.size());
		
		
		
	}
	
	/**
	 * The album's artist and album ids match the ids written into each generated track, so both
	 * sides agree on the link.
	 */
	public Album generateAlbum() {
		Album a = new Album();
		a.setSource("LWM");
		a.setSourceId("TESTALBUMID");
		a.setPrimaryArtistId("TESTARTISTID");
		a.setPrimaryArtistName("Go Radio");
		a.setTitle("TESTALBUM");
		List<Track> l = generateTracks(11, "Go Radio", "TESTARTISTID", "TESTALBUM", "TESTALBUMID");
		
		a.setTracks(l);
		
		return a;
	}
	
	/**
	 * Each index yields a distinct source id, title, file path, key and image URL, e.g. index 0
	 * gives TRACKID_0, TRACKTITLE_0, key 0123456ACCA0 and track number 1; a count of zero or less
	 * returns an empty list.
	 */
	public List<Track> generateTracks(int numberOfTracks, String artistName, String artistId, String albumName, String albumId) {
		List<Track> l = new ArrayList<Track>();
		
		for (int index = 0; index < numberOfTracks; index++) {
			Track t = new Track();
			t.setSource("LWM");
			t.setSourceId("TRACKID_" + index);
			t.setTitle("TRACKTITLE_" + index);
			t.setPrimaryArtistId(artistId);
			t.setPrimaryArtistName(artistName);
			t.setDuration(204L);
			t.setTrackNumber(index + 1);
			t.setAlbumId(albumId);
			t.setAlbumName(albumName);
			t.setFileLocation("/data/data/file_" + index + ".koz");
			t.setKey("0123456ACCA" + index);
			t.setPlayCount(0);
			t.setPlayCountUpdate(0);
			t.setLastPlayed(GregorianCalendar.getInstance().getTime());
			t.setFavorite(false);
			t.setItemId("TRACKID_" + index);
                        t.setImageURL("TEST_URL_" + index);
			l.add(t);
		}
		
		return l;
	}
	
}
