/*
 * Manages the media library's SQLite database for ORMLite. It fixes where the file lives, creates
 * every table from the entity classes on first open, and walks older schemas forward one version
 * step at a time. getWritableDatabase and getReadableDatabase do their own opening at mDbPath
 * instead of the base helper's location. They run creation or upgrade inside one transaction and
 * cache the open handle in mDatabase. The DAO getters cache ORMLite DAOs in fields until close
 * clears them, and the public name constants let other code query the same schema.
 */
package com.zaltadex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zaltadex.cds.backwardscompatibility.EnvironmentWrapper;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.AlbumArtist;
import com.zaltadex.database.dto.AlbumTrack;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.ArtistRingtone;
import com.zaltadex.database.dto.ArtistTrack;
import com.zaltadex.database.dto.Control;
import com.zaltadex.database.dto.Genre;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.PlaylistTrack;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;

import java.io.File;
import java.sql.SQLException;

/**
 * Extension to ormlite DB helper to perform upgrades if necessary etc...
 */
public class LwmMediaOrmLiteDbHelper extends OrmLiteSqliteOpenHelper{
    private static final String DATABASE_NAME = "lwm_media.db";
    /**
     * Evaluated once, when the class is initialised: the directory EnvironmentWrapper returns,
     * plus lwmedia. The default constructor passes it on, and the package rule in the main
     * constructor may append a subdirectory.
     */
    private static final String DATABASE_PATH = EnvironmentWrapper.getExternalStorageDirectory().getPath() + File.separator + "lwmedia";
    /**
     * Raising this makes getWritableDatabase call onUpgrade for every existing file with a lower
     * stored version. onUpgrade then needs a case for the old top version, or it throws and the
     * upgrade is rolled back.
     */
    private static final int DATABASE_VERSION = 8;

    private static final String s_TAG = "LwmMediaOrmLiteDbHelper";

    /**
     * Null selects an in-memory database in getWritableDatabase, and getReadableDatabase then
     * refuses the read-only fallback.
     */
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;
    private final Context mContext;
    /**
     * Directory holding the file, fixed in the constructor; both getters open mDbPath plus
     * File.separator plus mName.
     */
    private final String mDbPath;

    /**
     * Handle cached by both getters; a read-only handle stored here is replaced by the next
     * successful getWritableDatabase call.
     */
    private SQLiteDatabase mDatabase = null;
    /**
     * True while a getter is opening the file, so a re-entrant call from onCreate, onUpgrade or
     * onOpen throws IllegalStateException.
     */
    private boolean mIsInitializing = false;

    /**
     * Keeps its own copies of name, factory and version because the overridden getters open the
     * file themselves at mDbPath.
     */
    public LwmMediaOrmLiteDbHelper(final Context context,
            final String dbPath,
            final String name,
            final SQLiteDatabase.CursorFactory factory,
            final int version) {
        super(context, name, factory, version);
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;

        final String packageName = context.getPackageName();
        // A package name containing pmi keeps dbPath as given; any other gets its own
        // subdirectory. For dbPath /x/lwmedia and package a.b.c, the file becomes
        // /x/lwmedia/a.b.c/lwm_media.db.
        if(packageName.contains("pmi")){
            mDbPath = dbPath;
        }else{
            mDbPath = dbPath + "/" + packageName;
        }
    }

    /**
     * Default directory, file name and version 8, with a null cursor factory.
     */
    public LwmMediaOrmLiteDbHelper(Context context){
        this(context,
                DATABASE_PATH,
                DATABASE_NAME,
                null,
                DATABASE_VERSION);
    }

    /**
     * Like the default constructor but with a caller-chosen base directory, to which the package
     * rule still applies.
     */
    public LwmMediaOrmLiteDbHelper(Context context, final String path){
        this(context,
                path,
                DATABASE_NAME,
                null,
                DATABASE_VERSION);
    }


    /**
     * Foreign-key column names used in the join tables, such as artists_ringtones below.
     */
    public static final String JOIN_COLUMN_TRACK_ID = "track_id";
    public static final String JOIN_COLUMN_ALBUM_ID = "album_id";
    public static final String JOIN_COLUMN_ARTIST_ID = "artist_id";
    public static final String JOIN_COLUMN_RINGTONE_ID = "ringtone_id";
    public static final String JOIN_COLUMN_PLAYLIST_ID = "playlist_id";

    /**
     * The upgrade SQL inserts into tables that TableUtils builds from the entity classes, so these
     * strings have to name columns those classes create. Several constants across tables share a
     * value, such as source_id or duration, and onUpgrade relies on that.
     */
    public static final String COLUMN_TRACK_ID = "_id";
    public static final String COLUMN_TRACK_SOURCE = "source";
    public static final String COLUMN_TRACK_SOURCE_ID = "source_id";
    public static final String COLUMN_TRACK_TITLE = "title";
    public static final String COLUMN_TRACK_PRIMARY_ARTIST_ID = "primary_artist_id";
    public static final String COLUMN_TRACK_PRIMARY_ARTIST_NAME = "primary_artist_name";
    public static final String COLUMN_TRACK_DURATION = "duration";
    public static final String COLUMN_TRACK_ALBUM_NAME = "album_name";
    public static final String COLUMN_TRACK_ALBUM_ID = "album_id";
    public static final String COLUMN_TRACK_NUMBER = "track_number";
    public static final String COLUMN_TRACK_FILE_LOCATION = "file_location";
    public static final String COLUMN_TRACK_IMAGE_URL = "image_url";
    public static final String COLUMN_TRACK_ITEM_ID = "item_id";
    public static final String COLUMN_TRACK_KEY = "key";
    public static final String COLUMN_TRACK_PLAY_COUNT = "play_count";
    public static final String COLUMN_TRACK_PLAY_COUNT_UPDATE = "play_count_update";
    public static final String COLUMN_TRACK_FAVORITE = "is_favorite";
    public static final String COLUMN_TRACK_LAST_PLAYED = "last_played";
    public static final String COLUMN_TRACK_POSITION = "position";

    public static final String COLUMN_ALBUM_ID = "_id";
    public static final String COLUMN_ALBUM_SOURCE = "source";
    public static final String COLUMN_ALBUM_SOURCE_ID = "source_id";
    public static final String COLUMN_ALBUM_TITLE = "title";
    public static final String COLUMN_ALBUM_PRIMARY_ARTIST_ID = "primary_artist_id";
    public static final String COLUMN_ALBUM_PRIMARY_ARTIST_NAME = "primary_artist_name";
    public static final String COLUMN_ALBUM_ART = "album_art";
    public static final String COLUMN_ALBUM_HIGH_RES_ART = "high_res_album_art";
    public static final String COLUMN_ALBUM_RELEASE_DATE = "release_date";

    public static final String COLUMN_ARTIST_ID ="_id";
    public static final String COLUMN_ARTIST_SOURCE = "source";
    public static final String COLUMN_ARTIST_SOURCE_ID = "source_id";
    public static final String COLUMN_ARTIST_NAME = "name";
    public static final String COLUMN_ARTIST_TRUSTED_IMAGE = "trusted_image";
    public static final String COLUMN_ARTIST_BIO = "bio";

    public static final String COLUMN_RINGTONE_ID = "_id";
    public static final String COLUMN_RINGTONE_SOURCE = "source";
    public static final String COLUMN_RINGTONE_SOURCE_ID = "source_id";
    public static final String COLUMN_RINGTONE_TITLE = "title";
    public static final String COLUMN_RINGTONE_PRIMARY_ARTIST_ID = "primary_artist_id";
    public static final String COLUMN_RINGTONE_PRIMARY_ARTIST_NAME = "primary_artist_name";
    public static final String COLUMN_RINGTONE_FILE_LOCATION = "file_location";
    public static final String COLUMN_RINGTONE_IMAGE_URL = "image_url";
    public static final String COLUMN_RINGTONE_ITEM_ID = "item_id";
    public static final String COLUMN_RINGTONE_DURATION = "duration";
    public static final String COLUMN_RINGTONE_MEDIA_URI = "android_media_uri";

    public static final String COLUMN_PLAYLIST_ID = "_id";
    public static final String COLUMN_PLAYLIST_NAME = "name";

    public static final String COLUMN_GENRE_ID = "_id";
    public static final String COLUMN_GENRE_NAME = "name";

    public static final String COLUMN_PLAYLIST_TRACK_ID = "_id";
    public static final String COLUMN_PLAYLIST_TRACK_PLAYLIST = "playlist_id";
    public static final String COLUMN_PLAYLIST_TRACK_TRACK = "track_id";
    public static final String COLUMN_PLAYLIST_TRACK_POSITION = "posistion";

    public static final String COLUMN_PLAYLIST_TYPE = "type";

    public static final String COLUMN_CONTROL_ID = "_id";
    public static final String COLUMN_CONTROL_LAST_UPDATE = "last_update";

    public static final String COLUMN_ARTIST_TRACK_COUNT = "track_count";
    public static final String COLUMN_ARTIST_ALBUM_COUNT = "album_count";

    /**
     * Value of the source column that the upgrade statements look for; only rows with this tag get
     * their ids prefixed.
     */
    public static final String LWM_SOURCE_TAG = "LWM";
    public static final String MEDIA_STORE_SOURCE_TAG = "ANDROID";

    /**
     * Table names; TABLE_CONTROL is the name the upgrade steps rename the old control table to.
     */
    public static final String TABLE_ALBUM = "album";
    public static final String TABLE_TRACK = "track";
    public static final String TABLE_ARTIST = "artist";
    public static final String TABLE_RINGTONE = "ringtone";
    public static final String TABLE_PLAYLIST = "playlist";
    public static final String TABLE_GENRE = "genre";
    public static final String TABLE_GENRES_TRACKS = "genres_tracks";
    public static final String TABLE_GENRES_ALBUMS = "genres_albums";
    public static final String TABLE_PLAYLISTS_TRACKS = "playlists_tracks";
    public static final String TABLE_CONTROL = "lwm_control";
    public static final String TABLE_ALBUMS_TRACKS = "albums_tracks";
    public static final String TABLE_ALBUMS_ARTISTS = "albums_artists";
    public static final String TABLE_ARTISTS_TRACKS = "artists_tracks";
    public static final String TABLE_ARTISTS_RINGTONES = "artists_ringtones";

    /**
     * Raw SQL used only by onUpgrade, where IF NOT EXISTS makes the statement harmless when the
     * table is already there.
     */
    private static final String DATABASE_CREATE_RINGTONE = "create table IF NOT EXISTS "+ TABLE_RINGTONE + "( " +
            COLUMN_RINGTONE_ID + " integer primary key autoincrement, " +
            COLUMN_RINGTONE_SOURCE +" text not null, " +
            COLUMN_RINGTONE_SOURCE_ID + " text not null, " +
            COLUMN_RINGTONE_TITLE + " text not null, " +
            COLUMN_RINGTONE_PRIMARY_ARTIST_ID + " text not null, " +
            COLUMN_RINGTONE_PRIMARY_ARTIST_NAME + " text not null, " +
            COLUMN_RINGTONE_DURATION + " long not null, " +
            COLUMN_RINGTONE_FILE_LOCATION +" text, " +
            COLUMN_RINGTONE_ITEM_ID +" text not null, " +
            COLUMN_RINGTONE_IMAGE_URL + " text, " +
            COLUMN_RINGTONE_MEDIA_URI + " text);";

    /**
     * The join table's own key reuses COLUMN_ARTIST_ID, whose value is _id.
     */
    private static final String DATABASE_CREATE_ARTISTS_RINGTONES = "create table IF NOT EXISTS "+ TABLE_ARTISTS_RINGTONES + "( " +
            COLUMN_ARTIST_ID + " integer primary key autoincrement, " +
            JOIN_COLUMN_ARTIST_ID + " integer not null, " +
            JOIN_COLUMN_RINGTONE_ID + " integer not null);";

    /**
     * Creates all tables of a new database.
     */
    @Override
    public void onCreate(final SQLiteDatabase sqliteDatabase, final ConnectionSource connectionSource){
        // Tables are created in this order. A failure is printed and rethrown, so the caller rolls
        // back and does not stamp the new version.
        try {
            // Only reached when the stored version is 0. createTable issues a plain CREATE TABLE,
            // which fails if a table of that name already exists.
            TableUtils.createTable(connectionSource, Album.class);
            TableUtils.createTable(connectionSource, Track.class);
            TableUtils.createTable(connectionSource, Artist.class);
            TableUtils.createTable(connectionSource, Ringtone.class);
            TableUtils.createTable(connectionSource, Playlist.class);
            TableUtils.createTable(connectionSource, Genre.class);
            TableUtils.createTable(connectionSource, PlaylistTrack.class);
            TableUtils.createTable(connectionSource, AlbumTrack.class);
            TableUtils.createTable(connectionSource, ArtistTrack.class);
            TableUtils.createTable(connectionSource, ArtistRingtone.class);
            TableUtils.createTable(connectionSource, AlbumArtist.class);
            TableUtils.createTable(connectionSource, Control.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Applies schema steps from oldVersion upward by falling through the switch. Every case after
     * the first stops once newVersion equals that case's version. Example: 3 to 8 creates
     * artists_ringtones in case 3, rebuilds tables in case 4, prefixes ids in case 6, runs the
     * column checks of case 7 and breaks. Any oldVersion outside 1 to 7 reaches default and
     * throws. getWritableDatabase logs that, rolls back, and still opens the file at its old
     * version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.w(s_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion);


        switch (oldVersion){
            case 1:
                // Step to version 2; existing album rows get NULL in the new column.
                db.execSQL("ALTER TABLE album ADD COLUMN " + COLUMN_ALBUM_HIGH_RES_ART + " text");
            case 2:
                // A 1-to-2 upgrade stops here; any higher target continues into the next step.
                if(newVersion == 2)
                    break;
                db.execSQL(DATABASE_CREATE_RINGTONE);
            case 3:
                if(newVersion == 3)
                    break;
                db.execSQL(DATABASE_CREATE_ARTISTS_RINGTONES);
            case 4:
                if(newVersion == 4)
                    break;
                // The table rebuilds for version 4 share one catch. A failure is rethrown as in case
                // 7, so getWritableDatabase rolls the whole upgrade back and no half-copied table is
                // committed.
                try{
                    // Unlike in case 7, a missing control table here is an error that aborts the
                    // upgrade.
                    db.execSQL("ALTER TABLE  control RENAME TO " + TABLE_CONTROL);

                    // The new layout comes from the entity class, so the old table is renamed
                    // aside, the new one created, the rows copied and the old table dropped.
                    // Copied artists get 0 for both new count columns.
                    db.execSQL("ALTER TABLE artist RENAME TO artist_temp");
                    TableUtils.createTable(connectionSource, Artist.class);
                    db.execSQL("INSERT INTO artist(" + COLUMN_ARTIST_ID + ", " + COLUMN_ARTIST_SOURCE + ", " + COLUMN_ARTIST_SOURCE_ID + ", " + COLUMN_ARTIST_NAME + ", " + COLUMN_ARTIST_TRUSTED_IMAGE + ", " + COLUMN_ARTIST_BIO + ", " + COLUMN_ARTIST_TRACK_COUNT + ", " + COLUMN_ARTIST_ALBUM_COUNT +
                            ") SELECT " + COLUMN_ARTIST_ID + ", " + COLUMN_ARTIST_SOURCE + ", " + COLUMN_ARTIST_SOURCE_ID + ", " + COLUMN_ARTIST_NAME + ", " + COLUMN_ARTIST_TRUSTED_IMAGE + ", " + COLUMN_ARTIST_BIO +",0,0" +
                            " FROM artist_temp;");
                    db.execSQL("DROP TABLE artist_temp;");

                    db.execSQL("ALTER TABLE track RENAME TO track_temp");
                    TableUtils.createTable(connectionSource, Track.class);
                    // The old is_favorite column is copied into the new favorite column.
                    // last_played is rewritten by strftime into text of the form YYYY-MM-DD
                    // HH:MM:SS.SSS, and a value strftime cannot parse becomes NULL.
                    db.execSQL("INSERT INTO track(" + COLUMN_TRACK_ID + ", " + COLUMN_TRACK_SOURCE + ", " + COLUMN_TRACK_SOURCE_ID + ", " + COLUMN_TRACK_TITLE + ", " + COLUMN_TRACK_PRIMARY_ARTIST_ID + ", " + COLUMN_TRACK_PRIMARY_ARTIST_NAME + ", " + COLUMN_TRACK_DURATION + ", " + COLUMN_TRACK_ALBUM_ID + ", " + COLUMN_TRACK_ALBUM_NAME + ", " + COLUMN_TRACK_NUMBER + ", " + COLUMN_TRACK_FILE_LOCATION + ", " + COLUMN_TRACK_KEY + ", " + COLUMN_TRACK_PLAY_COUNT + ", " + COLUMN_TRACK_PLAY_COUNT_UPDATE + ", " + COLUMN_TRACK_LAST_PLAYED + ", " + "favorite" + ", " + COLUMN_TRACK_ITEM_ID + ", " + COLUMN_TRACK_IMAGE_URL + ", " + COLUMN_TRACK_POSITION +
                            ") SELECT " + COLUMN_TRACK_ID + ", " + COLUMN_TRACK_SOURCE + ", " + COLUMN_TRACK_SOURCE_ID + ", " + COLUMN_TRACK_TITLE + ", " + COLUMN_TRACK_PRIMARY_ARTIST_ID + ", " + COLUMN_TRACK_PRIMARY_ARTIST_NAME + ", " + COLUMN_TRACK_DURATION + ", " + COLUMN_TRACK_ALBUM_ID + ", " + COLUMN_TRACK_ALBUM_NAME + ", " + COLUMN_TRACK_NUMBER + ", " + COLUMN_TRACK_FILE_LOCATION + ", " + COLUMN_TRACK_KEY + ", " + COLUMN_TRACK_PLAY_COUNT + ", " + COLUMN_TRACK_PLAY_COUNT_UPDATE + ", " + "strftime('%Y-%m-%d %H:%M:%f', " + COLUMN_TRACK_LAST_PLAYED + ")" + ", " + COLUMN_TRACK_FAVORITE + ", " + COLUMN_TRACK_ITEM_ID + ", " + COLUMN_TRACK_IMAGE_URL + ", " + COLUMN_TRACK_POSITION +
                            " FROM track_temp;");
                    // For LWM rows only, source_id and item_id get the prefix 1: and album_id gets
                    // 7:. The NOT LIKE guard skips values already prefixed, so rerunning these, as
                    // case 6 does, leaves 1:42 as 1:42 rather than 1:1:42.
                    db.execSQL("UPDATE track set " + COLUMN_TRACK_SOURCE_ID + " = '1:' || " + COLUMN_TRACK_SOURCE_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_SOURCE_ID + " NOT LIKE '1:%'");
                    db.execSQL("UPDATE track set " + COLUMN_TRACK_ITEM_ID + " = '1:' || " + COLUMN_TRACK_ITEM_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_ITEM_ID + " NOT LIKE '1:%'");
                    db.execSQL("UPDATE track set " + COLUMN_TRACK_ALBUM_ID + " = '7:' || " + COLUMN_TRACK_ALBUM_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_ALBUM_ID + " NOT LIKE '7:%'");
                    db.execSQL("DROP TABLE track_temp;");

                    db.execSQL("ALTER TABLE album RENAME TO album_temp");
                    TableUtils.createTable(connectionSource, Album.class);
                    // Existing albums get 0 in the new duration column, named here through
                    // COLUMN_TRACK_DURATION because both constants are duration.
                    db.execSQL("INSERT INTO album(" + COLUMN_ALBUM_ID + ", " + COLUMN_ALBUM_SOURCE + ", " + COLUMN_ALBUM_SOURCE_ID + ", " + COLUMN_ALBUM_TITLE + ", " + COLUMN_ALBUM_PRIMARY_ARTIST_ID + ", " + COLUMN_ALBUM_PRIMARY_ARTIST_NAME + ", " + COLUMN_ALBUM_ART + ", " + COLUMN_ALBUM_HIGH_RES_ART + ", " + COLUMN_TRACK_DURATION + ", " + COLUMN_ALBUM_RELEASE_DATE +
                            ") SELECT " + COLUMN_ALBUM_ID + ", " + COLUMN_ALBUM_SOURCE + ", " + COLUMN_ALBUM_SOURCE_ID + ", " + COLUMN_ALBUM_TITLE + ", " + COLUMN_ALBUM_PRIMARY_ARTIST_ID + ", " + COLUMN_ALBUM_PRIMARY_ARTIST_NAME + ", " + COLUMN_ALBUM_ART + ", " + COLUMN_ALBUM_HIGH_RES_ART + ", " + "0, " + COLUMN_ALBUM_RELEASE_DATE +
                            "  FROM album_temp;");
                    // COLUMN_TRACK_SOURCE_ID and COLUMN_TRACK_SOURCE hold the same strings as the
                    // album columns, so this reads and filters the album's own source_id and
                    // source. An LWM album with source_id 5 becomes 7:5.
                    db.execSQL("UPDATE album set " + COLUMN_ALBUM_SOURCE_ID + " = '7:' || " + COLUMN_TRACK_SOURCE_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_ALBUM_SOURCE_ID + " NOT LIKE '7:%'");
                    db.execSQL("DROP TABLE album_temp;");
                } catch (Exception e) {
                    throw new android.database.SQLException(e.getMessage());
                }
            // A database at version 5 runs the same statements as one at version 6.
            case 5:
            case 6:
                if(newVersion == 6)
                    break;
                // Same prefixing as in case 4, repeated so databases starting at 5 or 6 get it.
                // The NOT LIKE guards make it a no-op on rows case 4 already prefixed.
                db.execSQL("UPDATE track set " + COLUMN_TRACK_SOURCE_ID + " = '1:' || " + COLUMN_TRACK_SOURCE_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_SOURCE_ID + " NOT LIKE '1:%'");
                db.execSQL("UPDATE track set " + COLUMN_TRACK_ITEM_ID + " = '1:' || " + COLUMN_TRACK_ITEM_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_ITEM_ID + " NOT LIKE '1:%'");
                db.execSQL("UPDATE track set " + COLUMN_TRACK_ALBUM_ID + " = '7:' || " + COLUMN_TRACK_ALBUM_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_ALBUM_ID + " NOT LIKE '7:%'");
                db.execSQL("UPDATE album set " + COLUMN_ALBUM_SOURCE_ID + " = '7:' || " + COLUMN_TRACK_SOURCE_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_ALBUM_SOURCE_ID + " NOT LIKE '7:%'");
            // Each check below reads the table's actual columns rather than trusting the version.
            // After case 4 has run, the rebuilds are skipped and only what is missing is changed.
            case 7:
                if(newVersion == 7)
                    break;

                try{
                    db.execSQL("ALTER TABLE  control RENAME TO " + TABLE_CONTROL);
                }catch(android.database.SQLException ex){
                    // the control table may already have been renamed
                }

                // LIMIT 0 returns no rows but still carries the column names, which is all
                // getColumnIndex needs; -1 means the column is absent.
                Cursor cursor = db.rawQuery("SELECT * from " + TABLE_ARTIST + " LIMIT 0", null);
                if (cursor != null) {
                    if (cursor.getColumnIndex(COLUMN_ARTIST_TRACK_COUNT) == -1) {
                        // Added without a default, so existing artists get NULL counts here,
                        // unlike the 0 that the case 4 rebuild writes.
                        db.execSQL("ALTER TABLE " + TABLE_ARTIST + " ADD COLUMN " + COLUMN_ARTIST_TRACK_COUNT + " INTEGER");
                    }
                    if (cursor.getColumnIndex(COLUMN_ARTIST_ALBUM_COUNT) == -1) {
                        db.execSQL("ALTER TABLE " + TABLE_ARTIST + " ADD COLUMN " + COLUMN_ARTIST_ALBUM_COUNT + " INTEGER");
                    }
                    cursor.close();
                }

                Cursor trackCursor = db.rawQuery("SELECT * from " + TABLE_TRACK + " LIMIT 0", null);
                if (trackCursor != null) {
                    // A track table without favorite is rebuilt exactly as in case 4, whose copy
                    // expects the old table to have is_favorite.
                    if (trackCursor.getColumnIndex("favorite") == -1) {
                        try{
                            db.execSQL("ALTER TABLE track RENAME TO track_temp");
                            TableUtils.createTable(connectionSource, Track.class);
                            db.execSQL("INSERT INTO track(" + COLUMN_TRACK_ID + ", " + COLUMN_TRACK_SOURCE + ", " + COLUMN_TRACK_SOURCE_ID + ", " + COLUMN_TRACK_TITLE + ", " + COLUMN_TRACK_PRIMARY_ARTIST_ID + ", " + COLUMN_TRACK_PRIMARY_ARTIST_NAME + ", " + COLUMN_TRACK_DURATION + ", " + COLUMN_TRACK_ALBUM_ID + ", " + COLUMN_TRACK_ALBUM_NAME + ", " + COLUMN_TRACK_NUMBER + ", " + COLUMN_TRACK_FILE_LOCATION + ", " + COLUMN_TRACK_KEY + ", " + COLUMN_TRACK_PLAY_COUNT + ", " + COLUMN_TRACK_PLAY_COUNT_UPDATE + ", " + COLUMN_TRACK_LAST_PLAYED + ", " + "favorite" + ", " + COLUMN_TRACK_ITEM_ID + ", " + COLUMN_TRACK_IMAGE_URL + ", " + COLUMN_TRACK_POSITION +
                                ") SELECT " + COLUMN_TRACK_ID + ", " + COLUMN_TRACK_SOURCE + ", " + COLUMN_TRACK_SOURCE_ID + ", " + COLUMN_TRACK_TITLE + ", " + COLUMN_TRACK_PRIMARY_ARTIST_ID + ", " + COLUMN_TRACK_PRIMARY_ARTIST_NAME + ", " + COLUMN_TRACK_DURATION + ", " + COLUMN_TRACK_ALBUM_ID + ", " + COLUMN_TRACK_ALBUM_NAME + ", " + COLUMN_TRACK_NUMBER + ", " + COLUMN_TRACK_FILE_LOCATION + ", " + COLUMN_TRACK_KEY + ", " + COLUMN_TRACK_PLAY_COUNT + ", " + COLUMN_TRACK_PLAY_COUNT_UPDATE + ", " + "strftime('%Y-%m-%d %H:%M:%f', " + COLUMN_TRACK_LAST_PLAYED + ")" + ", " + COLUMN_TRACK_FAVORITE + ", " + COLUMN_TRACK_ITEM_ID + ", " + COLUMN_TRACK_IMAGE_URL + ", " + COLUMN_TRACK_POSITION +
                                " FROM track_temp;");
                            db.execSQL("UPDATE track set " + COLUMN_TRACK_SOURCE_ID + " = '1:' || " + COLUMN_TRACK_SOURCE_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_SOURCE_ID + " NOT LIKE '1:%'");
                            db.execSQL("UPDATE track set " + COLUMN_TRACK_ITEM_ID + " = '1:' || " + COLUMN_TRACK_ITEM_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_ITEM_ID + " NOT LIKE '1:%'");
                            db.execSQL("UPDATE track set " + COLUMN_TRACK_ALBUM_ID + " = '7:' || " + COLUMN_TRACK_ALBUM_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_TRACK_ALBUM_ID + " NOT LIKE '7:%'");
                            db.execSQL("DROP TABLE track_temp;");

                        }catch(SQLException ex){
                            throw new android.database.SQLException(ex.getMessage());
                        }finally {
                            trackCursor.close();
                        }
                    } else {
                        trackCursor.close();
                    }
                }

                Cursor albumCursor = db.rawQuery("SELECT * from " + TABLE_ALBUM + " LIMIT 0", null);
                if (albumCursor != null) {
                    // The album table is rebuilt only when it lacks duration, the column the case
                    // 4 rebuild introduces.
                    if (albumCursor.getColumnIndex(COLUMN_TRACK_DURATION) == -1) {
                        try{
                            db.execSQL("ALTER TABLE album RENAME TO album_temp");
                            TableUtils.createTable(connectionSource, Album.class);
                            db.execSQL("INSERT INTO album(" + COLUMN_ALBUM_ID + ", " + COLUMN_ALBUM_SOURCE + ", " + COLUMN_ALBUM_SOURCE_ID + ", " + COLUMN_ALBUM_TITLE + ", " + COLUMN_ALBUM_PRIMARY_ARTIST_ID + ", " + COLUMN_ALBUM_PRIMARY_ARTIST_NAME + ", " + COLUMN_ALBUM_ART + ", " + COLUMN_ALBUM_HIGH_RES_ART + ", " + COLUMN_TRACK_DURATION + ", " + COLUMN_ALBUM_RELEASE_DATE +
                                ") SELECT " + COLUMN_ALBUM_ID + ", " + COLUMN_ALBUM_SOURCE + ", " + COLUMN_ALBUM_SOURCE_ID + ", " + COLUMN_ALBUM_TITLE + ", " + COLUMN_ALBUM_PRIMARY_ARTIST_ID + ", " + COLUMN_ALBUM_PRIMARY_ARTIST_NAME + ", " + COLUMN_ALBUM_ART + ", " + COLUMN_ALBUM_HIGH_RES_ART + ", " + "0, " + COLUMN_ALBUM_RELEASE_DATE +
                                "  FROM album_temp;");
                            db.execSQL("UPDATE album set " + COLUMN_ALBUM_SOURCE_ID + " = '7:' || " + COLUMN_TRACK_SOURCE_ID + " where " + COLUMN_TRACK_SOURCE + " = '" + LWM_SOURCE_TAG +"' AND " + COLUMN_ALBUM_SOURCE_ID + " NOT LIKE '7:%'");
                            db.execSQL("DROP TABLE album_temp;");
                        }catch(SQLException ex){
                            throw new android.database.SQLException(ex.getMessage());
                        }finally {
                            albumCursor.close();
                        }
                    } else {
                        albumCursor.close();
                    }
                }
                // Version 7 to 8 is the last step; a database already at 8 with a higher
                // newVersion lands in default.
                break;
            default:
                throw new UnsupportedOperationException("Attempting to upgrade DB to from version beyond tested versions.");
        }
    }

    /**
     * Opens or creates the database file under the configured path,
     * creating or upgrading its schema as needed.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Only an open, writable cached handle is reused; a read-only one left by
        // getReadableDatabase falls through and is reopened for writing.
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;
        }

        // The flag is set below while onCreate, onUpgrade or onOpen run, so a call from inside
        // them lands here.
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        SQLiteDatabase sqliteDatabase = mDatabase;
        try {
            mIsInitializing = true;
            if (mName == null) {
                // Without a name the database lives in memory only, for as long as this handle.
                db = SQLiteDatabase.create(mFactory);
            } else {
                final String path = mDbPath + File.separator + mName;
                final File dbPathFile = new File(path);
                // The SQLite file cannot be created in a missing directory, so the parent folders
                // are made first; the mkdirs result is not checked.
                if (!dbPathFile.exists()) {
                    dbPathFile.getParentFile().mkdirs();
                }
                db = SQLiteDatabase.openOrCreateDatabase(path, mFactory);
            }

            // A brand-new file reports version 0, which selects onCreate. Any other mismatch goes
            // to onUpgrade, including a stored version above mNewVersion, which onUpgrade rejects.
            int version = db.getVersion();
            if (version != mNewVersion) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        // These one-argument forms are inherited from the ORMLite helper, which
                        // passes db and its connection source on to the two-argument overrides
                        // above.
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    // The version is written inside the same transaction, so it is stored only
                    // when creation or upgrade completed.
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                }
                catch (final Exception ex){
                    // The error is only logged, not rethrown. endTransaction then rolls back, and
                    // the database is still opened, cached and returned with its old version.
                    Log.e(s_TAG, "error on database create/upgrade", ex);
                }
                finally {
                    db.endTransaction();
                }
            }

            // onOpen runs only after the version has been settled or the attempt rolled back.
            onOpen(db);
            success = true;
            return db;
        } finally {
            mIsInitializing = false;
            if (success) {
                // Any earlier handle here is already closed or read-only, since an open writable
                // one returned at the top; it is closed before the new handle replaces it.
                if (mDatabase != null) {
                    try { mDatabase.close(); } catch (Exception e) { }
                }
                mDatabase = db;
            } else {
                // On failure the new handle is closed and mDatabase keeps its previous value.
                if (db != null) db.close();
            }
        }
    }

    /**
     * Get a readable database (ideally writable), or if opening it for writing
     * fails with an SQLiteException, fall back to a read only database.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Unlike getWritableDatabase, any open cached handle is returned, writable or not.
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        // A writable handle is preferred. Only SQLiteException leads to the read-only fallback;
        // other exceptions propagate to the caller.
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            if (mName == null) throw e;  // Can't open a temp database read-only!
            Log.e(s_TAG, "Couldn't open " + mName + " for writing (will try read-only):", e);
        }

        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            final String path = mDbPath + File.separator + mName;
            final File databasePath = new File(path);
            // Makes the directory that Context.getDatabasePath reports for this name, although the
            // file itself is opened from mDbPath below.
            final File databasesDirectory = new File(mContext.getDatabasePath(mName).getParent());
            if(!databasesDirectory.exists()){
                databasesDirectory.mkdirs();
            }
            // A missing file cannot be opened read-only, so it is first created through
            // getWritableDatabase. The flag is cleared around that call because
            // getWritableDatabase throws while it is set. The handle it caches in mDatabase is
            // then closed and replaced below.
            if(!databasePath.exists()){
                mIsInitializing = false;
                db = getWritableDatabase();
                mIsInitializing = true;
                db.close();
            }
            db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY);
            // A read-only handle can neither create nor upgrade a schema, so the stored version
            // must already equal mNewVersion.
            if (db.getVersion() != mNewVersion) {
                throw new SQLiteException("Can't upgrade read-only database from version " +
                        db.getVersion() + " to " + mNewVersion + ": " + path);
            }

            onOpen(db);
            Log.w(s_TAG, "Opened " + mName + " in read-only mode");
            mDatabase = db;
            return mDatabase;
        } finally {
            mIsInitializing = false;
            // The handle is closed only when it was not cached, that is, when the version check or
            // onOpen threw after opening.
            if (db != null && db != mDatabase) db.close();
        }
    }

    /**
     * DAOs filled on first use by the getters below and cleared by close; playlistTrackDao is
     * keyed by Long, the rest by Integer.
     */
    Dao<Album, Integer> albumDao = null;
    Dao<AlbumTrack, Integer> albumTrackDao = null;
    Dao<ArtistTrack, Integer> artistTrackDao = null;
    Dao<ArtistRingtone, Integer> artistRingtoneDao = null;
    Dao<AlbumArtist, Integer> albumArtistDao = null;
    Dao<Track, Integer> trackDao = null;
    Dao<Artist, Integer> artistDao = null;
    Dao<Ringtone, Integer> ringtoneDao = null;
    Dao<Playlist, Integer> playlistDao = null;
    Dao<PlaylistTrack, Long> playlistTrackDao = null;
    Dao<Control, Integer> controlDao = null;
    Dao<Genre, Integer> genreDao = null;

    /**
     * If getDao throws, the field stays null and the next call tries again; every getter below
     * follows the same pattern.
     */
    public Dao<Album, Integer> getAlbumDao() throws SQLException {
        if (albumDao == null) {
            albumDao = getDao(Album.class);
        }
        return albumDao;
    }

    public Dao<AlbumTrack, Integer> getAlbumTrackDao() throws SQLException {
        if (albumTrackDao == null) {
            albumTrackDao = getDao(AlbumTrack.class);
        }
        return albumTrackDao;
    }

    public Dao<ArtistTrack, Integer> getArtistTrackDao() throws SQLException {
        if (artistTrackDao == null) {
            artistTrackDao = getDao(ArtistTrack.class);
        }
        return artistTrackDao;
    }

    public Dao<ArtistRingtone, Integer> getArtistRingtoneDao() throws SQLException {
        if (artistRingtoneDao == null) {
            artistRingtoneDao = getDao(ArtistRingtone.class);
        }
        return artistRingtoneDao;
    }

    public Dao<AlbumArtist, Integer> getAlbumArtistDao() throws SQLException {
        if (albumArtistDao == null) {
            albumArtistDao = getDao(AlbumArtist.class);
        }
        return albumArtistDao;
    }

    public Dao<Track, Integer> getTrackDao() throws SQLException {
        if (trackDao == null) {
            trackDao = getDao(Track.class);
        }
        return trackDao;
    }

    public Dao<Artist, Integer> getArtistDao() throws SQLException {
        if (artistDao == null) {
            artistDao = getDao(Artist.class);
        }
        return artistDao;
    }

    public Dao<Ringtone, Integer> getRingtoneDao() throws SQLException {
        if(ringtoneDao == null){
            ringtoneDao = getDao(Ringtone.class);
        }
        return ringtoneDao;
    }

    public Dao<Playlist, Integer> getPlaylistDao() throws SQLException {
        if (playlistDao == null) {
            playlistDao = getDao(Playlist.class);
        }
        return playlistDao;
    }

    /**
     * The only DAO with a Long id type, so callers pass Long keys for playlist track rows.
     */
    public Dao<PlaylistTrack, Long> getPlaylistTrackDao() throws SQLException {
        if (playlistTrackDao == null) {
            playlistTrackDao = getDao(PlaylistTrack.class);
        }
        return playlistTrackDao;
    }

    public Dao<Control, Integer> getControlDao() throws SQLException {
        if (controlDao == null) {
            controlDao = getDao(Control.class);
        }
        return controlDao;
    }

    public Dao<Genre, Integer> getGenreDao() throws SQLException {
        if (genreDao == null) {
            genreDao = getDao(Genre.class);
        }
        return genreDao;
    }

    @Override
    public void close() {
        // After the base helper closes, the cached DAOs are dropped so each getter fetches a fresh
        // one on its next use.
        super.close();
        albumDao = null;
        trackDao = null;
        artistDao = null;
        ringtoneDao = null;
        albumTrackDao = null;
        artistTrackDao = null;
        artistRingtoneDao = null;
        albumArtistDao = null;
        playlistDao = null;
        playlistTrackDao = null;
        controlDao = null;
        genreDao = null;
    }
}
