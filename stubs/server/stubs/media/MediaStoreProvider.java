/*
 * Stands in for the phone's media store (android.provider.MediaStore, authority "media"), which
 * Robolectric does not have: a plain ContentProvider over an in-memory SQLite table of audio files,
 * for the ring tones the app registers (insert), reads back (title and path of the default ring
 * tone, a caller's tone) and removes (delete), and the songs the library sync reads (Syncer).
 * A test registers it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * content://media/&lt;volume&gt;/audio/media lists the audio files of a volume (internal, external),
 * content://media/&lt;volume&gt;/audio/media/&lt;id&gt; is one of them; a row's file is the path in _data.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
		sMatcher.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
	}

	private SQLiteOpenHelper mDb;

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(final SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT, title TEXT,"
						+ " mime_type TEXT, _size INTEGER, artist TEXT, is_ringtone INTEGER, is_notification INTEGER,"
						+ " is_alarm INTEGER, is_music INTEGER, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER,"
						+ " track INTEGER, date_added INTEGER, date_modified INTEGER)");
			}

			@Override
			public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			}
		};
		return true;
	}

	/** The rows of the uri's volume (and id) that also match the selection: the clause. */
	private static String where(final Uri uri, final String selection) {
		final String where = sMatcher.match(uri) == AUDIO_ID ? "volume = ? AND _id = ?" : "volume = ?";
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	/** ... and its arguments: the volume, the id, then the selection's own. */
	private static String[] args(final Uri uri, final String[] selectionArgs) {
		final List<String> args = new ArrayList<String>();
		args.add(uri.getPathSegments().get(0));
		if (sMatcher.match(uri) == AUDIO_ID) {
			args.add(uri.getLastPathSegment());
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[0]);
	}

	private static void check(final Uri uri) {
		if (sMatcher.match(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown media URI " + uri);
		}
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		check(uri);
		return mDb.getReadableDatabase().query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		if (sMatcher.match(uri) != AUDIO) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		final ContentValues row = new ContentValues(values);
		row.put("volume", uri.getPathSegments().get(0));
		final long id = mDb.getWritableDatabase().insert("audio", null, row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		check(uri);
		return mDb.getWritableDatabase().update("audio", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		check(uri);
		return mDb.getWritableDatabase().delete("audio", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(final Uri uri) {
		if (sMatcher.match(uri) == AUDIO) {
			return "vnd.android.cursor.dir/audio";
		}
		if (sMatcher.match(uri) != AUDIO_ID) {
			return null;
		}
		final Cursor row = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return row.moveToFirst() ? row.getString(0) : null;
		} finally {
			row.close();
		}
	}

	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
		final Cursor row = sMatcher.match(uri) == AUDIO_ID ? query(uri, new String[] { "_data" }, null, null, null) : null;
		try {
			if (row == null || !row.moveToFirst() || row.getString(0) == null) {
				throw new FileNotFoundException("No audio file at " + uri);
			}
			return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			if (row != null) {
				row.close();
			}
		}
	}
}
