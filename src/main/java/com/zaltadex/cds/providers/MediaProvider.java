/*
 * Content provider backed by a SQLite database with a music table and an app table, exposed as the
 * URIs <authority>/music, <authority>/app and <authority>/app/#. attachInfo rewrites the static
 * authority to the host package name and rebuilds the URI matcher, the projection maps and the
 * static CONTENT_URI fields, so callers reading those fields get the rewritten values once the
 * provider is attached. Every method dispatches on the matcher; query, update, delete and insert
 * work on whole tables with caller-supplied selections, and each completed write notifies
 * observers of the affected URI.
 */
package com.zaltadex.cds.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;

import java.util.HashMap;

public class MediaProvider extends ContentProvider
{
	private static final String sTag = LogHelper.getLogTag(MediaProvider.class);
	/**
	 * Default authority, replaced in attachInfo by the host package name plus ".MediaProvider";
	 * the matcher and both CONTENT_URIs are built from the replaced value.
	 */
	public static String AUTHORITY = "com.zaltadex.cds.providers.MediaProvider";
	private static final String TAG = "MediaProvider";

	private static final String DATABASE_NAME = "media.db";
	/**
	 * Raising this runs onUpgrade, which drops and recreates both tables, losing their rows.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String MUSIC_TABLE_NAME = "music";
	private static final String APP_TABLE_NAME = "app";

	/**
	 * Built in attachInfo; each maps a column name to itself, so query accepts only these names in
	 * a projection and a null projection selects all of them.
	 */
	private static HashMap<String, String> musicProjectionMap;
	private static HashMap<String, String> appProjectionMap;

	/**
	 * Codes returned by sUriMatcher; APP_ID is recognised only by getType, and every other method
	 * rejects it.
	 */
	private static final int MUSIC = 1;
	private static final int APPS = 2;
	private static final int APP_ID = 3;

	private static UriMatcher sUriMatcher;

	/**
	 * Column names reuse the platform MediaStore audio column names, but the table lives in this
	 * provider's own database.
	 */
	public static final class MusicColumns
	{
		/**
		 * Points at the platform MediaStore external audio URI until attachInfo sets it to this
		 * provider's music table, the base of the row URIs that insert returns for music.
		 */
		public static Uri CONTENT_URI = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		public static final String CONTENT_TYPE = "audio/mp3";
		public static final String ID = android.provider.MediaStore.Audio.AudioColumns._ID;
		public static final String TITLE = android.provider.MediaStore.Audio.AudioColumns.TITLE;
		public static final String MIME_TYPE = android.provider.MediaStore.Audio.AudioColumns.MIME_TYPE;
		public static final String TRACK = android.provider.MediaStore.Audio.AudioColumns.TRACK;
		public static final String ARTIST = android.provider.MediaStore.Audio.AudioColumns.ARTIST;
		public static final String ALBUM = android.provider.MediaStore.Audio.AudioColumns.ALBUM;
		public static final String DATA = android.provider.MediaStore.Audio.AudioColumns.DATA;
		public static final String DATE_ADDED = android.provider.MediaStore.Audio.AudioColumns.DATE_ADDED;
		public static final String IS_MUSIC = android.provider.MediaStore.Audio.AudioColumns.IS_MUSIC;
	}

	public static final class AppsColumns
	{
		/**
		 * Built from the default AUTHORITY at class load and rebuilt in attachInfo from the
		 * package-based one.
		 */
		public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + APP_TABLE_NAME);
		/**
		 * getType reports this value for app table and row URIs.
		 */
		public static final String CONTENT_TYPE = "application/vnd.android.games.package-archive";
		public static final String ID = MediaStore.MediaColumns._ID;
		public static final String TITLE = MediaStore.MediaColumns.TITLE;
		public static final String PACKAGE_NAME = "package_name";
		public static final String MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE;
		public static final String DATE_ADDED = MediaStore.MediaColumns.DATE_ADDED;
		public static final String DATA = MediaStore.MediaColumns.DATA;
	}

	/**
	 * Creates both tables on first open and drops and recreates them on upgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// _id is an AUTOINCREMENT key, so the row IDs that insert returns start at 1 and are
			// not reused after a delete.
			db.execSQL("CREATE TABLE " + MUSIC_TABLE_NAME + " (" + MusicColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MusicColumns.ARTIST
					+ " VARCHAR(255)," + MusicColumns.ALBUM + " VARCHAR(255)," + MusicColumns.TITLE + " VARCHAR(255)," + MusicColumns.MIME_TYPE + " VARCHAR(255),"
					+ MusicColumns.DATE_ADDED + " LONG," + MusicColumns.DATA + " VARCHAR(255)," + MusicColumns.IS_MUSIC + " BOOLEAN,"
					+ MusicColumns.TRACK + " INTEGER" + ");");
			db.execSQL("CREATE TABLE " + APP_TABLE_NAME + " (" + AppsColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + AppsColumns.TITLE + " VARCHAR(255)," + AppsColumns.PACKAGE_NAME
					+ " VARCHAR(255)," + AppsColumns.MIME_TYPE + " VARCHAR(255)," + AppsColumns.DATE_ADDED + " LONG," + AppsColumns.DATA + " VARCHAR(255)" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(sTag, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + MUSIC_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + APP_TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper dbHelper;

	@Override
	public void attachInfo(Context context, ProviderInfo info)
	{
		// Change the provider's authority to the package name of the
		// application it's in.

		AUTHORITY = context.getPackageName() + ".MediaProvider";

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, MUSIC_TABLE_NAME, MUSIC);
		sUriMatcher.addURI(AUTHORITY, APP_TABLE_NAME, APPS);
		sUriMatcher.addURI(AUTHORITY, APP_TABLE_NAME + "/#", APP_ID);

		musicProjectionMap = new HashMap<String, String>();
		musicProjectionMap.put(MusicColumns.ID, MusicColumns.ID);
		musicProjectionMap.put(MusicColumns.ARTIST, MusicColumns.ARTIST);
		musicProjectionMap.put(MusicColumns.ALBUM, MusicColumns.ALBUM);
		musicProjectionMap.put(MusicColumns.TITLE, MusicColumns.TITLE);
		musicProjectionMap.put(MusicColumns.MIME_TYPE, MusicColumns.MIME_TYPE);
		musicProjectionMap.put(MusicColumns.DATE_ADDED, MusicColumns.DATE_ADDED);
		musicProjectionMap.put(MusicColumns.DATA, MusicColumns.DATA);
		musicProjectionMap.put(MusicColumns.IS_MUSIC, MusicColumns.IS_MUSIC);
		musicProjectionMap.put(MusicColumns.TRACK, MusicColumns.TRACK);

		appProjectionMap = new HashMap<String, String>();
		appProjectionMap.put(AppsColumns.ID, AppsColumns.ID);
		appProjectionMap.put(AppsColumns.TITLE, AppsColumns.TITLE);
		appProjectionMap.put(AppsColumns.PACKAGE_NAME, AppsColumns.PACKAGE_NAME);
		appProjectionMap.put(AppsColumns.MIME_TYPE, AppsColumns.MIME_TYPE);
		appProjectionMap.put(AppsColumns.DATE_ADDED, AppsColumns.DATE_ADDED);
		appProjectionMap.put(AppsColumns.DATA, AppsColumns.DATA);
		AppsColumns.CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + APP_TABLE_NAME);
		MusicColumns.CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + MUSIC_TABLE_NAME);

		// Called last, after the static state is ready; the base attachInfo then calls onCreate.
		super.attachInfo(context, info);
	}

	/**
	 * Deletes from a whole table using the caller's where clause; a null where removes every row.
	 * Observers of the given URI are notified even when nothing matched.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri))
		{
			case MUSIC:
				count = db.delete(MUSIC_TABLE_NAME, where, whereArgs);
				break;
			case APPS:
				count = db.delete(APP_TABLE_NAME, where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		// Each table reports its own type; unknown URIs have none.
		switch (sUriMatcher.match(uri))
		{
			case MUSIC:
				return MusicColumns.CONTENT_TYPE;
			case APPS:
			case APP_ID:
				return AppsColumns.CONTENT_TYPE;
			default:
				return null;
		}
	}

	/**
	 * Accepts only the table URIs; the returned URI is the table's CONTENT_URI plus the new row
	 * ID, e.g. .../app/12 for row 12.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		// Validate the requested uri
		if (sUriMatcher.match(uri) != MUSIC && sUriMatcher.match(uri) != APPS)
			throw new IllegalArgumentException("Unknown URI " + uri);

		ContentValues values;
		if (initialValues != null)
		{
			values = new ContentValues(initialValues);
		}
		else
			values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId;

		Uri noteUri;
		switch (sUriMatcher.match(uri))
		{
			case MUSIC:
				// TITLE is the null-column hack, so empty values still insert a row whose title is
				// null.
				rowId = db.insert(MUSIC_TABLE_NAME, MusicColumns.TITLE, values);
				// db.insert returns -1 on failure, which falls out of the switch to the
				// SQLException below.
				if (rowId > 0)
				{
					noteUri = ContentUris.withAppendedId(MusicColumns.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(noteUri, null);
					return noteUri;
				}
				break;
			case APPS:
				rowId = db.insert(APP_TABLE_NAME, AppsColumns.TITLE, values);
				if (rowId > 0)
				{
					noteUri = ContentUris.withAppendedId(AppsColumns.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(noteUri, null);
					return noteUri;
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		// Only builds the helper; the database file is opened or created on the first
		// getWritableDatabase or getReadableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Reads whole tables with the caller's selection and sort order; a row URI such as .../app/7
	 * is rejected, so callers filter by ID in the selection, as ApkManager does.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri))
		{
			case MUSIC:
				qb.setTables(MUSIC_TABLE_NAME);
				qb.setProjectionMap(musicProjectionMap);
				break;
			case APPS:
				qb.setTables(APP_TABLE_NAME);
				qb.setProjectionMap(appProjectionMap);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Tell the cursor what uri to watch, so it knows when its source
		// data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Updates the rows of a whole table that match the caller's where clause and returns their
	 * count; observers of the URI are notified even for a count of zero.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri))
		{
			case MUSIC:
				count = db.update(MUSIC_TABLE_NAME, values, where, whereArgs);
				break;
			case APPS:
				count = db.update(APP_TABLE_NAME, values, where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
