package com.zaltadex.database;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zaltadex.database.dto.Track;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads device audio from MediaStore into Track objects. It also removes stored downloaded tracks
 * whose files no longer exist on disk.
 */
public class Syncer {

	public static final String tag = "Syncer";

	/**
	 * Projection for the sync queries. buildSyncTrackList resolves these columns by name, so their
	 * order here does not matter.
	 */
	private final String[] mColumns = new String[] {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.TRACK,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DATE_ADDED,
			MediaStore.Audio.Media.DATE_MODIFIED };

	private final LwmDatabaseAdapter mAdapter;
	private final Context mContext;

	public Syncer(Context context, LwmDatabaseAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	/**
	 * Publicly accessible method for getting new tracks that have been added to the local device in a certain date range
	 * 
	 * @return a list of Track objects
	 */
	public List<Track> getNewSyncTracks(Long syncEventsLastSyncDateUnix, Long currenDateUnix) {
		Cursor c = queryNewTracks(syncEventsLastSyncDateUnix, currenDateUnix);
		List<Track> tracks = buildSyncTrackList(c, mAdapter);
		return tracks;
	}

	/**
	 * Publicly accessible method for getting tracks that have been updated on the local device within a certain date range
	 * 
	 * @return a list of Track objects
	 */
	public List<Track> getUpdatedSyncTracks(Long syncEventsLastSyncDateUnix, Long currenDateUnix) {
		Cursor c = queryUpdatedTracks(syncEventsLastSyncDateUnix, currenDateUnix);
		List<Track> tracks = buildSyncTrackList(c, mAdapter);
		return tracks;
	}

	/**
	 * Publicly accessible method for getting a list of the id's in MediaStore for all the tracks currently on the device
	 * 
	 * @return a list of longs
	 */
	public List<Long> getMediaStoreTrackIds() {
		List<Long> trackIds = new ArrayList<Long>();
		// get the ids of all the media tracks on the device
		Cursor cur = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, null, null, null);
		// Column 0 is _ID because it is the only projected column. With an empty cursor, the loop
		// is skipped and an empty list is returned.
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			trackIds.add(cur.getLong(0));
			cur.moveToNext();
		}
		cur.close();
		return trackIds;
	}

	/**
	 * Performs a query to Android Media Store to base on the last sync time and current time
	 */
	private Cursor queryNewTracks(Long syncEventsLastSyncDateUnix, Long currenDateUnix) {
		// Both bounds are exclusive and compared with DATE_ADDED, which is in seconds. Example:
		// with last sync 1000 and now 2000, only tracks added at 1001 through 1999 are returned.
		String selection = MediaStore.Audio.Media.DATE_ADDED + " > ? AND " + MediaStore.Audio.Media.DATE_ADDED + " < ?";
		String[] projection = {String.valueOf(syncEventsLastSyncDateUnix), String.valueOf(currenDateUnix)};
		Cursor cur = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mColumns, selection, projection, null);
		return cur;
	}

	/**
	 * Performs a query to Android Media Store to base on the last sync time and current time
	 */
	private Cursor queryUpdatedTracks(Long syncEventsLastSyncDateUnix, Long currenDateUnix) {

		// Tracks modified inside the window are returned only if they were added before the last
		// sync. Tracks added inside the window are left to queryNewTracks, so they are not
		// reported twice.
		String sel = MediaStore.Audio.Media.DATE_MODIFIED + " > ? AND " + MediaStore.Audio.Media.DATE_MODIFIED + " < ? AND  "
				+ MediaStore.Audio.Media.DATE_ADDED + " < ?";
		// Values bind to the three placeholders in order. The last sync time is used again for the
		// DATE_ADDED bound.
		String[] tmpselection = { String.valueOf(syncEventsLastSyncDateUnix), String.valueOf(currenDateUnix), String.valueOf(syncEventsLastSyncDateUnix) };
		Cursor cur = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mColumns, sel, tmpselection, null);
		return cur;
	}

	private List<Track> buildSyncTrackList(Cursor mCursor, LwmDatabaseAdapter mAdapter) {

		List<Track> newTracks = new ArrayList<Track>();

		Log.d(tag, "Number of tracks found: " + mCursor.getCount());

		int trackId = mCursor.getColumnIndex(MediaStore.Audio.Media._ID);
		int trackName = mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int artist = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int artistId = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
		int albumName = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int albumId = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int duration = mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int track = mCursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
		int fileLocation = mCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		int date_added = mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
		int date_modified = mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);

		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				try {
					Log.d(tag, "Creating track object for: " + mCursor.getString(trackName) + "Added: "
							+ mCursor.getString(date_added) + " - Modified: " + mCursor.getString(date_modified));
					Track track1 = new Track();
					// The MediaStore _ID serves as both the source id and the item id.
					track1.setSourceId(String.valueOf(mCursor.getLong(trackId)));
					track1.setItemId(String.valueOf(mCursor.getLong(trackId)));
					track1.setSource("ANDROID");
					track1.setTitle(mCursor.getString(trackName));
					track1.setPrimaryArtistId(Long.toString(mCursor.getLong(artistId)));
					track1.setPrimaryArtistName(mCursor.getString(artist));
					track1.setAlbumName(mCursor.getString(albumName));
					track1.setAlbumId(Long.toString(mCursor.getLong(albumId)));
					// The bitmap is loaded only to test whether album art exists. It is recycled
					// right away, and only its URI is kept.
					Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
					Uri imgUri = ContentUris.withAppendedId(sArtworkUri, mCursor.getLong(albumId));
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), imgUri);
						Log.d(tag, "recycle bitmap");
						bitmap.recycle(); // hint the garbage collector that it is available to be removed from memory
						track1.setImageURL(imgUri.toString()); // there's a poster for the album, use it
					} catch (Exception e) {
						// bitmap wasn't available for some reason
						// typically an exception occurs if there is no poster for the album
						track1.setImageURL(""); // there's no poster for the album, set the url to empty string
					}
					if(!mCursor.isNull(duration)) {
						try {
							// MediaStore gives duration in milliseconds, which is truncated here
							// to whole seconds. Example: 215500 becomes 215. A null or unreadable
							// value gives 0.
							track1.setDuration(mCursor.getLong(duration) / 1000);
						} catch(Exception e) {
							track1.setDuration(0L);
						}
					} else {
						track1.setDuration(0L);
					}
					track1.setTrackNumber(mCursor.getInt(track));
					// The track number doubles as the position.
					track1.setPosition(mCursor.getInt(track));
					track1.setFileLocation(mCursor.getString(fileLocation));
					newTracks.add(track1);
				} catch(Exception e) {
					Log.w(tag, "Unable to add a track because of an exception: " + e.getMessage(), e);
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		return newTracks;
	}

	/**
	 * Checks that the current downloaded tracks in db match the files on disk and update accordingly
	 * 
	 * @throws SQLException 
	 */
	public void syncDownloadedMedia() throws SQLException {
		List<Track> tracks = mAdapter.getAllTracksList();
		for (Track t : tracks) {
			// Figure out the file location
			if (!"ANDROID".equals(t.getSource())) {
				String location = t.getFileLocation();
				File f = new File(location);
				if (!f.exists()) {
					// song is no longer on file
					// remove from our database
					mAdapter.deleteTrack(t);
				}
			}
		}
	}
}
