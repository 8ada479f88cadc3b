/*
 * Opens, creates and migrates an SQLite media catalogue stored as a file in a directory on
 * external storage, not in the app's private database folder. The constants give each table's
 * name, its columns and its CREATE statement. onCreate runs every statement on an empty database,
 * and onUpgrade walks an older schema version forward to the current one. getWritableDatabase
 * opens or creates the file, runs creation or migration inside one transaction, and caches the
 * handle. getReadableDatabase reuses that path and opens read-only only when a writable open
 * throws; the cached handle and an initializing flag are shared, so each opening method and close
 * are synchronized.
 */
package com.zaltadex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zaltadex.cds.backwardscompatibility.EnvironmentWrapper;

import java.io.File;

/**
 * Helper for opening and managing the media database kept on external storage.
 * 
 */
public class LwmMediaDbHelper
{
    // CONSTS
    public static final String COLUMN_TRACK_ID = "_id";
    /**
     * Track column names used by DATABASE_CREATE_TRACK; duration and track number are declared as
     * text there, and only file location, key, both play-count columns, last played, image url and
     * position may be null.
     */
    public static final String COLUMN_TRACK_SOURCE = "source";
    public static final String COLUMN_TRACK_SOURCE_ID = "source_id";
    public static final String COLUMN_TRACK_TITLE = "title";
    public static final String COLUMN_TRACK_PRIMARY_ARTIST_ID = "primary_artist_id";
    public static final String COLUMN_TRACK_PRIMARY_ARTIST_NAME = "primary_artist_name";
    public static final String COLUMN_TRACK_ALBUM_ID = "album_id";
    public static final String COLUMN_TRACK_ALBUM_NAME = "album_name";
    public static final String COLUMN_TRACK_NUMBER = "track_number";
    public static final String COLUMN_TRACK_DURATION = "duration";
    public static final String COLUMN_TRACK_FILE_LOCATION = "file_location";
    public static final String COLUMN_TRACK_KEY = "key";
    public static final String COLUMN_TRACK_PLAY_COUNT = "play_count";
    public static final String COLUMN_TRACK_LAST_PLAYED = "last_played";
    public static final String COLUMN_TRACK_FAVORITE = "is_favorite";
    public static final String COLUMN_TRACK_ITEM_ID = "item_id";
    public static final String COLUMN_TRACK_PLAY_COUNT_UPDATE = "play_count_update";
    public static final String COLUMN_TRACK_IMAGE_URL = "image_url";
    public static final String COLUMN_TRACK_POSITION = "position";
    
    /**
     * Album column names; the "_id" name held here is also used as the primary key of the
     * albums_artists, albums_tracks and artists_tracks join tables.
     */
    public static final String COLUMN_ALBUM_ID = "_id";
    public static final String COLUMN_ALBUM_SOURCE = "source";
    public static final String COLUMN_ALBUM_SOURCE_ID = "source_id";
    public static final String COLUMN_ALBUM_TITLE = "title";
    public static final String COLUMN_ALBUM_PRIMARY_ARTIST_ID = "primary_artist_id";
    public static final String COLUMN_ALBUM_PRIMARY_ARTIST_NAME = "primary_artist_name";
    public static final String COLUMN_ALBUM_ART = "album_art";
    public static final String COLUMN_ALBUM_HIGH_RES_ART = "high_res_album_art";
    public static final String COLUMN_ALBUM_RELEASE_DATE = "release_date";
    
    /**
     * Artist column names; in the artist table only the trusted image and bio may be null, and
     * COLUMN_ARTIST_ID also names the key of artists_ringtones.
     */
    public static final String COLUMN_ARTIST_ID = "_id";
    public static final String COLUMN_ARTIST_SOURCE = "source";
    public static final String COLUMN_ARTIST_SOURCE_ID = "source_id";
    public static final String COLUMN_ARTIST_NAME = "name";
    public static final String COLUMN_ARTIST_TRUSTED_IMAGE = "trusted_image";
    public static final String COLUMN_ARTIST_BIO = "bio";
    
    /**
     * Genre column names; COLUMN_GENRE_ID also names the primary key of genres_tracks and
     * genres_albums.
     */
    public static final String COLUMN_GENRE_ID = "_id";
    public static final String COLUMN_GENRE_NAME = "name";
    
    public static final String COLUMN_PLAYLIST_ID = "_id";
    public static final String COLUMN_PLAYLIST_NAME = "name";
    public static final String COLUMN_PLAYLIST_TYPE = "type";
    
    /**
     * Columns of the playlists_tracks join table; queries should use these constants, since the
     * stored column names are exactly these strings.
     */
    public static final String COLUMN_PLAYLIST_TRACK_ID = "_id";
    public static final String COLUMN_PLAYLIST_TRACK_PLAYLIST = "playlist_id";
    public static final String COLUMN_PLAYLIST_TRACK_TRACK = "track_id";
    public static final String COLUMN_PLAYLIST_TRACK_POSITION = "posistion";
    
    /**
     * Ringtone column names; duration is declared long not null in the ringtone table, unlike the
     * text duration of tracks.
     */
    public static final String COLUMN_RINGTONE_ID = "_id";
    public static final String COLUMN_RINGTONE_SOURCE = "source";
    public static final String COLUMN_RINGTONE_SOURCE_ID = "source_id";
    public static final String COLUMN_RINGTONE_TITLE = "title";
    public static final String COLUMN_RINGTONE_PRIMARY_ARTIST_ID = "primary_artist_id";
    public static final String COLUMN_RINGTONE_PRIMARY_ARTIST_NAME = "primary_artist_name";
    public static final String COLUMN_RINGTONE_DURATION = "duration";
    public static final String COLUMN_RINGTONE_FILE_LOCATION = "file_location";
    public static final String COLUMN_RINGTONE_ITEM_ID = "item_id";
    public static final String COLUMN_RINGTONE_IMAGE_URL = "image_url";
	/**
	* Uri of the ringtone in the Android MediaStore.
 	*/
	public static final String COLUMN_RINGTONE_MEDIA_URI = "android_media_uri" ;


    /**
     * Columns of the control table, whose rows each carry a required last_update value.
     */
    public static final String COLUMN_CONTROL_ID = "_id";
    public static final String COLUMN_CONTROL_LAST_UPDATE = "last_update";

	/**
	 * Holds the fully qualified class name and is the tag for onUpgrade's log line; the two
	 * getters log under the literal "LwmMediaDbHelper" instead.
	 */
	private static final String sTag = LwmMediaDbHelper.class.getName();
    private static final String s_TAG = "LwmMediaDbHelper";

    
    public static final String LWM_SOURCE_TAG = "LWM";
    public static final String MEDIA_STORE_SOURCE_TAG = "ANDROID";
    
	
	/**
	 * Shared column names for the join tables; they hold row ids of the linked tables, but no
	 * FOREIGN KEY constraint is declared for them.
	 */
	public static final String JOIN_COLUMN_TRACK_ID = "track_id";
	public static final String JOIN_COLUMN_ARTIST_ID = "artist_id";
	public static final String JOIN_COLUMN_RINGTONE_ID = "ringtone_id";
	
	
	public static final String TABLE_TRACK = "track";
	/**
	 * Built once at class load by string concatenation; is_favorite and item_id are not null
	 * without a default, so every insert must supply them.
	 */
	private static final String DATABASE_CREATE_TRACK = "create table " + TABLE_TRACK + "( "
											+ COLUMN_TRACK_ID + " integer primary key autoincrement, " 
			                                + COLUMN_TRACK_SOURCE + " text not null, "
			                                + COLUMN_TRACK_SOURCE_ID + " text not null, "
			                                + COLUMN_TRACK_TITLE + " text not null, " 
			                                + COLUMN_TRACK_PRIMARY_ARTIST_ID + " text not null, " 
			                                + COLUMN_TRACK_PRIMARY_ARTIST_NAME + " text not null, " 
			                                + COLUMN_TRACK_DURATION + " text not null, "
			                                + COLUMN_TRACK_ALBUM_ID + " text not null, " 
			                                + COLUMN_TRACK_ALBUM_NAME + " text not null, "
		                                    + COLUMN_TRACK_NUMBER + " text not null, "
		                                    + COLUMN_TRACK_FILE_LOCATION +" text, "
		                                    + COLUMN_TRACK_KEY +" text, "
		                                    + COLUMN_TRACK_PLAY_COUNT +" integer, "
		                                    + COLUMN_TRACK_PLAY_COUNT_UPDATE +" integer, "
		                                    + COLUMN_TRACK_LAST_PLAYED +" date, "
		                                    + COLUMN_TRACK_FAVORITE +" text not null, "
		                                    + COLUMN_TRACK_ITEM_ID +" text not null, "
		                                    + COLUMN_TRACK_IMAGE_URL +" text, "
		                                    +COLUMN_TRACK_POSITION+ " INTEGER"
		                                    +");";

	
	public static final String TABLE_ALBUM = "album";
	/**
	 * Unlike the other entity tables, the album table allows a null source_id.
	 */
	private static final String DATABASE_CREATE_ALBUM = "create table " + TABLE_ALBUM + "( "
											 + COLUMN_ALBUM_ID + " integer primary key autoincrement, " 
			                                 + COLUMN_ALBUM_SOURCE + " text not null, "
			                                 + COLUMN_ALBUM_SOURCE_ID + " text, "
			                                 + COLUMN_ALBUM_TITLE + " text not null, " 
			                                 + COLUMN_ALBUM_PRIMARY_ARTIST_ID + " text not null, " 
			                                 + COLUMN_ALBUM_PRIMARY_ARTIST_NAME + " text not null, " 
			                                 + COLUMN_ALBUM_ART +" text, "
			                                 + COLUMN_ALBUM_HIGH_RES_ART + " text, "
			                                 + COLUMN_ALBUM_RELEASE_DATE + " text"
		                                     + ");";
	
	public static final String TABLE_ARTIST = "artist";
	private static final String DATABASE_CREATE_ARTIST = "create table " + TABLE_ARTIST + "( "
											  + COLUMN_ARTIST_ID + " integer primary key autoincrement, " 
			                                  + COLUMN_ARTIST_SOURCE + " text not null, "
			                                  + COLUMN_ARTIST_SOURCE_ID + " text not null, "
			                                  + COLUMN_ARTIST_NAME + " text not null, " 
			                                  + COLUMN_ARTIST_TRUSTED_IMAGE + " text, "
			                                  + COLUMN_ARTIST_BIO + " text" 
		                                     +");";

	public static final String TABLE_GENRE = "genre";
	/**
	 * Genre table with an autoincrement key and a required name; no uniqueness is declared, so
	 * duplicate names are accepted.
	 */
	private static final String DATABASE_CREATE_GENRE = "create table " + TABLE_GENRE + "( "
                                            + COLUMN_GENRE_ID + " integer primary key autoincrement, " 
                                            + COLUMN_GENRE_NAME + " text not null"   
		                                    + ");";
	
	public static final String TABLE_PLAYLIST = "playlist";
	private static final String DATABASE_CREATE_PLAYLIST = "create table " + TABLE_PLAYLIST + "( "
                                                + COLUMN_PLAYLIST_ID + " integer primary key autoincrement, " 
                                                + COLUMN_PLAYLIST_NAME + " text not null, "
		                                        + COLUMN_PLAYLIST_TYPE + " text not null"
		                                        + ");";
	

	public static final String TABLE_ALBUMS_ARTISTS = "albums_artists";
	/**
	 * UNIQUE(album_id, artist_id) ON CONFLICT REPLACE makes inserting an existing pair delete the
	 * old row and add a new one, so each pair appears once, under a fresh _id each time it is
	 * reinserted.
	 */
	private static final String DATABASE_CREATE_ALBUMS_ARTISTS = "create table " + TABLE_ALBUMS_ARTISTS + "( " 
			                                        + COLUMN_ALBUM_ID + " integer primary key autoincrement, " 
			                                        + "album_id integer not null,"
			                                        +JOIN_COLUMN_ARTIST_ID + " integer not null, "
			                                        + "UNIQUE(album_id,"+JOIN_COLUMN_ARTIST_ID+") ON CONFLICT REPLACE)"
		                                            + ";";
	
	public static final String TABLE_ALBUMS_TRACKS = "albums_tracks";
	/**
	 * No uniqueness constraint is declared here, so the same album-track pair can be stored more
	 * than once; only albums_artists deduplicates its pairs.
	 */
	private static final String DATABASE_CREATE_ALBUMS_TRACKS = "create table " + TABLE_ALBUMS_TRACKS + "( " 
            												+ COLUMN_ALBUM_ID + " integer primary key autoincrement, " 
                                                            + "album_id integer not null,"
                                                            + JOIN_COLUMN_TRACK_ID + " integer not null"
            												+ ");";
	
	public static final String TABLE_ARTISTS_TRACKS = "artists_tracks";
	private static final String DATABASE_CREATE_ARTISTS_TRACKS = "create table " + TABLE_ARTISTS_TRACKS + "( " 
												+ COLUMN_ALBUM_ID + " integer primary key autoincrement, " 
		                                        + JOIN_COLUMN_ARTIST_ID + " integer not null, "
		                                        + JOIN_COLUMN_TRACK_ID + " integer not null"
												+ ");";
	
	public static final String TABLE_PLAYLISTS_TRACKS = "playlists_tracks";
	/**
	 * Each entry row carries its own position, so one track can appear several times in a playlist
	 * at different positions.
	 */
	private static final String DATABASE_CREATE_PLAYLISTS_TRACKS = "create table " + TABLE_PLAYLISTS_TRACKS + "( " 
                                              + COLUMN_PLAYLIST_TRACK_ID + " integer primary key autoincrement, " 
                                              + COLUMN_PLAYLIST_TRACK_PLAYLIST + " integer not null,"
                                              + COLUMN_PLAYLIST_TRACK_TRACK + " integer not null,"
                                              + COLUMN_PLAYLIST_TRACK_POSITION + " integer not null"
                                              + ");";
	
	public static final String TABLE_GENRES_TRACKS = "genres_tracks";
	private static final String DATABASE_CREATE_GENRES_TRACKS = "create table " + TABLE_GENRES_TRACKS + "( " 
                                                + COLUMN_GENRE_ID + " integer primary key autoincrement, " 
                                                + "genre_id integer not null,"
                                                + JOIN_COLUMN_TRACK_ID + " integer not null"
                                                + ");";
	
	public static final String TABLE_GENRES_ALBUMS = "genres_albums";
    /**
     * Links genres to albums by row id; as with most join tables here, no uniqueness or
     * foreign-key constraint is declared.
     */
    private static final String DATABASE_CREATE_GENRES_ALBUMS = "create table " + TABLE_GENRES_ALBUMS + "( " 
                                                 + COLUMN_GENRE_ID + " integer primary key autoincrement, " 
                                                 + "genre_id integer not null,"
                                                 + "album_id integer not null"
                                                 + ");";
    
    public static final String TABLE_RINGTONE = "ringtone";
    /**
     * IF NOT EXISTS lets this statement run from both onCreate and the version-2 upgrade step
     * without failing when the table exists; it already includes the media uri column.
     */
    private static final String DATABASE_CREATE_RINGTONE = "create table IF NOT EXISTS " + TABLE_RINGTONE + "( " 
                                                  + COLUMN_RINGTONE_ID + " integer primary key autoincrement, " 
                                                  + COLUMN_RINGTONE_SOURCE + " text not null, "
                                                  + COLUMN_RINGTONE_SOURCE_ID + " text not null, "
                                                  + COLUMN_RINGTONE_TITLE + " text not null, " 
                                                  + COLUMN_RINGTONE_PRIMARY_ARTIST_ID + " text not null, " 
                                                  + COLUMN_RINGTONE_PRIMARY_ARTIST_NAME + " text not null, " 
                                                  + COLUMN_RINGTONE_DURATION + " long not null, "
                                                  + COLUMN_RINGTONE_FILE_LOCATION +" text, "
                                                  + COLUMN_RINGTONE_ITEM_ID +" text not null, "
                                                  + COLUMN_RINGTONE_IMAGE_URL +" text, "
		                                          + COLUMN_RINGTONE_MEDIA_URI + " text"
            		                             +");";
    
    
    public static final String TABLE_ARTISTS_RINGTONES = "artists_ringtones";
    /**
     * Also IF NOT EXISTS, because it runs from onCreate and from the version-3 upgrade step.
     */
    private static final String DATABASE_CREATE_ARTISTS_RINGTONES = "create table IF NOT EXISTS " + TABLE_ARTISTS_RINGTONES + "( " 
	                                            	+ COLUMN_ARTIST_ID + " integer primary key autoincrement, " 
	                                            	+ JOIN_COLUMN_ARTIST_ID + " integer not null, "
					                                + JOIN_COLUMN_RINGTONE_ID + " integer not null)"
					                                + ";";

    public static final String TABLE_CONTROL = "control";
    /**
     * One required long last_update per row, keyed by an autoincrement id.
     */
    private static final String DATABASE_CREATE_CONTROL = "create table " + TABLE_CONTROL + " ( "
                                                    +COLUMN_CONTROL_ID+" integer primary key autoincrement, "
                                                    +COLUMN_CONTROL_LAST_UPDATE+" long not null);";

    /**
     * Cached handle returned by both getters while it is open; replaced on each successful fresh
     * open and cleared by close.
     */
    private SQLiteDatabase mDatabase = null;
    private final Context mContext;

    private final SQLiteDatabase.CursorFactory mFactory;
    /**
     * True only while an open is in progress, so onCreate, onUpgrade or onOpen calling back into a
     * getter throws instead of recursing.
     */
    private boolean mIsInitializing = false;
    /**
     * Target schema version, compared with the version stored in the file on each fresh open.
     */
    private final int mNewVersion;
    /**
     * Database file name; null makes getWritableDatabase create an in-memory database through
     * SQLiteDatabase.create.
     */
    private final String mName;
    /**
     * Directory that holds the file, fixed in the constructor.
     */
    private final String mDbPath;


    
    private static final String DATABASE_NAME = "lwm_media.db";
	/**
	 * Raising this needs a matching change in onUpgrade: a stored 5 with a target of 6 reaches the
	 * default branch and throws, and case 4 breaks unconditionally.
	 */
	private static final int DATABASE_VERSION = 5;
	
	/**
	 * Evaluated once when the class loads: the external storage directory reported by
	 * EnvironmentWrapper, plus a lwmedia folder.
	 */
	private static final String DATABASE_PATH = EnvironmentWrapper.getExternalStorageDirectory().getPath() + File.separator + "lwmedia";
	
	/**
	 * Uses the default folder, file name and current version, with a null cursor factory.
	 */
	public LwmMediaDbHelper(Context context) {
        this(context, DATABASE_PATH, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	/**
	 * Same defaults with a caller-chosen base directory; the package sub-directory rule below
	 * still applies.
	 */
	public LwmMediaDbHelper(Context context, String dbPath){
	    this(context, dbPath, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * The database is stored under dbPath, in a sub-directory named after the
	 * package unless the package name contains "pmi".
	 */
    public LwmMediaDbHelper(Context context, String dbPath, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
        // Version 0 is what getVersion reports for a new file and is the signal for onCreate, so
        // it cannot be a target.
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);

        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;

        // For example, a base of /storage/x/lwmedia and a package of com.example.player give
        // /storage/x/lwmedia/com.example.player as the directory.
        String pkgName = context.getPackageName();
        if (pkgName.contains("pmi")) {
            mDbPath = dbPath;
        } else {
            mDbPath = dbPath + "/" + pkgName;
        }
	}
	
	/**
	 * Called only from getWritableDatabase when the stored version is 0, inside its transaction,
	 * so a failing statement rolls back every table created before it.
	 */
	public void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE_TRACK);
        database.execSQL(DATABASE_CREATE_ALBUM);
        database.execSQL(DATABASE_CREATE_ARTIST);
        database.execSQL(DATABASE_CREATE_GENRE);
        database.execSQL(DATABASE_CREATE_PLAYLIST);
        database.execSQL(DATABASE_CREATE_ALBUMS_ARTISTS);
        database.execSQL(DATABASE_CREATE_ALBUMS_TRACKS);
        database.execSQL(DATABASE_CREATE_ARTISTS_TRACKS);
        database.execSQL(DATABASE_CREATE_PLAYLISTS_TRACKS);
        database.execSQL(DATABASE_CREATE_GENRES_TRACKS);
        database.execSQL(DATABASE_CREATE_GENRES_ALBUMS);
        database.execSQL(DATABASE_CREATE_RINGTONE);
        database.execSQL(DATABASE_CREATE_ARTISTS_RINGTONES);
        database.execSQL(DATABASE_CREATE_CONTROL);
	}


    /**
     * A transaction is already open here; throwing skips setVersion and rolls back every step
     * already applied, so the stored version stays at oldVersion.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(sTag, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Cases fall through so every step after oldVersion is applied,
        // stopping early once newVersion is reached.
        switch (oldVersion){
            // This step has no target check, because any target reached from version 1 is at least
            // 2.
            case 1:
            {
                db.execSQL("ALTER TABLE " +TABLE_ALBUM+ " ADD COLUMN "+COLUMN_ALBUM_HIGH_RES_ART+" text");
                
            }
            case 2:
            {
                // Example: upgrading from 2 to 5 passes this check, creates ringtone with the
                // media uri column already in it, then falls into cases 3 and 4.
                if (newVersion == 2) break;
                db.execSQL(DATABASE_CREATE_RINGTONE);
            }
            case 3:
            {
                if (newVersion == 3) break;
                db.execSQL(DATABASE_CREATE_ARTISTS_RINGTONES);
			}
			case 4:
			{
				if( newVersion == 4 ) break ;
				try
				{
					// On the 2-to-5 path the column already exists from the CREATE above, so
					// SQLite rejects this ALTER; the catch lets the upgrade continue.
					db.execSQL( "ALTER TABLE " + TABLE_RINGTONE + " ADD COLUMN " + COLUMN_RINGTONE_MEDIA_URI + " text" ) ;
				}
				catch( Exception e )
				{
					// The column may already exist
				}
				// Every path that gets here stops, so targets above 5 receive no further steps
				// from this switch.
				break;
			}
            // Reached for a stored version with no case above, such as 5 or one newer than the
            // target; the throw rolls the transaction back.
            default: throw new UnsupportedOperationException("Attempting to upgrade DB to from version beyond tested versions.");
        }
    }

    /**
     * Returns the cached handle only if it is open and writable; otherwise it opens mDbPath/mName,
     * brings the schema to mNewVersion, runs onOpen and caches the result.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;
        }
        
        // The flag is set only within the try below, so this fires when onCreate, onUpgrade or
        // onOpen call back into either getter.
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            if (mName == null) {
                db = SQLiteDatabase.create(mFactory);
            } else {
                String dbPath = mDbPath + File.separator + mName;
                File path = new File(dbPath);
                // Missing parent folders are created first so that openOrCreateDatabase can create
                // the file.
                if (!path.exists()) {
                    //Make sure we have a path to the file
                    path.getParentFile().mkdirs();
                }
                db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(dbPath, mFactory);
            }
            
            // A newly created file reports 0, which selects onCreate; any other mismatch, higher
            // or lower, goes to onUpgrade.
            int version = db.getVersion();
            if (version != mNewVersion) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    // Set inside the same transaction, so the version advances only if every
                    // schema step succeeded.
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Runs outside the migration transaction, for both new and existing databases.
            onOpen(db);
            success = true;
            return db;
        } finally {
            mIsInitializing = false;
            if (success) {
                // A previous handle, such as a read-only one cached by getReadableDatabase, is
                // closed and replaced; errors while closing it are ignored.
                if (mDatabase != null) {
                    try { 
                        mDatabase.close(); 
                    } catch (Exception e) {
                    
                    }
                }
                mDatabase = db;
            } else {
                // On any exception the newly opened handle is closed, the cache is left unchanged
                // and the exception propagates.
                if (db != null) db.close();
            }
        }
    }
    
    /**
     * Returns any open cached handle, writable or not; a read-only handle is opened only after a
     * writable open throws SQLiteException.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }
        
        try {
            return getWritableDatabase();
        } catch (android.database.sqlite.SQLiteException e) {
            if (mName == null) throw e; // Can't open a temp database read-only!
            // Logs and swallows the error so that the read-only attempt below can run.
            Log.e("LwmMediaDbHelper", "Couldn't open " + mName + " for writing (will try read-only):", e);
        }

        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;

            String dbPath = mDbPath + File.separator + mName;
            File file = new File(dbPath);
            // Creates the folder of the app's own database path for mName, which is separate from
            // mDbPath, where the file is actually opened.
            File currentDbFile = new File(mContext.getDatabasePath(mName).getParent());
            if (!currentDbFile.exists()) {
                currentDbFile.mkdirs();
            }
            if (!file.exists()) {
                //Create the database file through the writable path
                mIsInitializing = false;//Allow us to retrieve this from within getWritableDatabase.
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                mIsInitializing = true;
                // getWritableDatabase cached this handle in mDatabase; it is closed here, and the
                // read-only handle below overwrites the cache.
                sqLiteDatabase.close();
            }
            db = SQLiteDatabase.openDatabase(dbPath, mFactory, SQLiteDatabase.OPEN_READONLY);

            // A read-only handle cannot run onCreate or onUpgrade, so a stored version other than
            // mNewVersion is an error, and the finally block closes db.
            if (db.getVersion() != mNewVersion) {
                throw new SQLiteException("Can't upgrade read-only database from version " +
                        db.getVersion() + " to " + mNewVersion + ": " + dbPath);
            }

            onOpen(db);
            Log.w("LwmMediaDbHelper", "Opened " + mName + " in read-only mode");
            mDatabase = db;
            return mDatabase;
        } finally {
            mIsInitializing = false;
            // db equals mDatabase only after a successful return, so any handle opened but not
            // returned is closed here.
            if (db != null && db != mDatabase) db.close();
        }
    }

    /**
     * Throws if called from onCreate, onUpgrade or onOpen while a getter is opening; otherwise it
     * closes and drops the cached handle, so the next getter opens afresh.
     */
    public synchronized void close() {
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");

        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * Empty hook called after each successful open, writable or read-only, before the handle is
     * cached; subclasses can override it for per-connection setup.
     */
    public void onOpen(SQLiteDatabase db) {
    }
    
}
