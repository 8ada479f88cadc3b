package com.zaltadex.database;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.AlbumArtist;
import com.zaltadex.database.dto.AlbumTrack;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.ArtistTrack;
import com.zaltadex.database.dto.Track;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for tracks. Inserting a track also writes its artist-track link, finds or creates
 * its album, and writes the album-track and album-artist links.
 */
public class TrackDao extends AbstractMediatedDAO {

    private static String begin_query = "SELECT * from track ";

    private static String where_key_word = " WHERE ";

    private static String order_by = " ORDER BY ";

    private final String tag = "TrackDao";

    private Dao<Track, Integer> mOrmLiteTrackDao;
    private Dao<ArtistTrack, Integer> mOrmLiteArtistTrackDao;
    private Dao<Album, Integer> mOrmLiteAlbumDao;
    private Dao<AlbumTrack, Integer> mOrmLiteAlbumTrackDao;
    private Dao<AlbumArtist, Integer> mOrmLiteAlbumArtistDao;

    private ArtistDao mArtistDao;

    // Optimize by keeping the getList query around on demand.
    PreparedQuery<Track> tracksForArtistQuery = null;

    // Ordering the cached query was built with.
    private boolean tracksForArtistQueryOrderByTitle;

    /**
     * Constructor.
     */
    public TrackDao(LwmMediaOrmLiteDbHelper helper) {
        super(helper);

        // A failure here is only logged. Any DAO fetched after the failing call stays null.
        try {
            mOrmLiteTrackDao = mDbHelper.getTrackDao();
            mOrmLiteArtistTrackDao = mDbHelper.getArtistTrackDao();
            mOrmLiteAlbumDao = mDbHelper.getAlbumDao();
            mOrmLiteAlbumTrackDao = mDbHelper.getAlbumTrackDao();
            mOrmLiteAlbumArtistDao = mDbHelper.getAlbumArtistDao();
            mArtistDao = new ArtistDao(mDbHelper);

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }
    }

    /**
     * Insert a new track in the database.
     * 
     * @param track
     * @return the rowId or -1 if failed.
     */
    public long insertTrack(Track track) {
        // The steps below are not wrapped in a transaction. If a later step throws, rows already
        // written stay, and -1 is returned.
        try {
            // ORMLite sets the generated id on track here. The link rows and the return value
            // depend on it.
            mOrmLiteTrackDao.create(track);

            // add track artist
            Artist artist = mArtistDao.getArtistOrCreate(track.getPrimaryArtistName(),
                    track.getPrimaryArtistId(), track.getSource());
            Map<String, Object> args = new HashMap<String, Object>();

            ArtistTrack art = new ArtistTrack(artist, track);

            mOrmLiteArtistTrackDao.create(art);

            // add track album
            args.clear();
            args.put("primary_artist_name", track.getPrimaryArtistName());
            args.put("source", track.getSource());
            args.put("primary_artist_id", track.getPrimaryArtistId());
            args.put("source_id", track.getSourceId());
            args.put("title", track.getAlbumName());

            Album album;
            // The album is matched by source_id and source. If several rows match, the
            // first is reused.
            Map<String, Object> albumArgs = new HashMap<String, Object>();
            albumArgs.put("source_id", track.getAlbumId());
            albumArgs.put("source", track.getSource());
            List<Album> albums = mOrmLiteAlbumDao.queryForFieldValuesArgs(albumArgs);
            if (albums.isEmpty()) {
                album = new Album();
                album.setTitle(track.getAlbumName());
                album.setSourceId(track.getAlbumId());
                album.setSource(track.getSource());
                album.setPrimaryArtistId(track.getPrimaryArtistId());
                album.setPrimaryArtistName(track.getPrimaryArtistName());
                mOrmLiteAlbumDao.create(album);
            } else {
                album = albums.get(0);
            }

            // Update the albumTrack map
            AlbumTrack alt = new AlbumTrack(album, track);

            // A new link row is written on every insert, even when the album and artist already
            // existed.
            mOrmLiteAlbumTrackDao.create(alt);

            // Update the albumArtist map
            AlbumArtist aa = new AlbumArtist(album, artist);

            // Written once per inserted track, so an artist with three tracks on one album gets
            // three identical album-artist rows.
            mOrmLiteAlbumArtistDao.create(aa);

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            return -1;
        }

        return track.getId();
    }

    /**
     * Delete the track with the given rowId.
     * 
     * @param rowId id of track to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteTrack(long rowId) {
        try {

            // Returns true whether or not a row with this id existed. Only an SQLException gives
            // false.
            mOrmLiteTrackDao.deleteById(safeLongToInt(rowId));

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * Deletes only the first match for source and source_id. It also returns true when nothing
     * matched.
     */
    public boolean deleteTrackBySourceAndId(String source, Long id) {

        try {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("source", source);
            args.put("source_id", id);
            List<Track> trackList = mOrmLiteTrackDao.queryForFieldValuesArgs(args);
            if (trackList.isEmpty()) {
                Log.e(tag, "Tried to delete track, but couldn't find it by LWM ID");
            } else {
                Track t = trackList.get(0);
                mOrmLiteTrackDao.delete(t);
            }

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * Gets the list of Tracks for the given artist from the database.
     * 
     * @param artist artist whose tracks are wanted
     * @param orderByTitle if true, return the tracks ordered by title, otherwise unordered.
     * @return List<Track> a list with all matching Tracks, or an empty list if no results.
     */
    public List<Track> getTracksForArtist(Artist artist, boolean orderByTitle) {
        List<Track> trackList = new ArrayList<Track>();
        try {
            // On SQLException the empty list created above is returned.
            trackList = lookupTracksForArtist(artist, orderByTitle);
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }
        return trackList;
    }

    /**
     * Handles looking up the tracks for an artist. Exists separately from getTracksForArtist()
     * since it has to deal with catching SQLException.
     * 
     * @param artist
     * @param orderByTitle
     * @return the tracks of the artist
     */
    private List<Track> lookupTracksForArtist(Artist artist, boolean orderByTitle)
            throws SQLException {
        // If we already have a query with the same ordering, use it. Otherwise we need to make one.
        if (tracksForArtistQuery == null || tracksForArtistQueryOrderByTitle != orderByTitle) {
            // Only one prepared query is cached. Callers that alternate orderByTitle rebuild it on
            // every switch.
            tracksForArtistQuery = makeTracksForArtistQuery(orderByTitle);
            tracksForArtistQueryOrderByTitle = orderByTitle;
        }

        // Set the artist id argument of the query to the need artist.
        tracksForArtistQuery.setArgumentHolderValue(0, artist);
        return mOrmLiteTrackDao.query(tracksForArtistQuery);
    }

    /**
     * @return a List of all Tracks from the database.
     */
    public List<Track> fetchList() {

        List<Track> trackList = new ArrayList<Track>();
        try {
            trackList = mOrmLiteTrackDao.queryForAll();

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);

        }

        return trackList;
    }

    /**
     * where and orderBy are inserted into the SQL verbatim. A null or empty value skips that
     * clause. With "source = 'ANDROID'" and "title" this gives "SELECT * from track  WHERE source
     * = 'ANDROID' ORDER BY title".
     */
    public List<Track> fetchList(String where, String orderBy) {

        List<Track> trackList = new ArrayList<Track>();
        String q = begin_query;

        if (!"".equals(where) && where != null) {
            q += where_key_word;
            q += where;
        }

        if (!"".equals(orderBy) && orderBy != null) {
            q += order_by;
            q += orderBy;
        }

        try {
            GenericRawResults<Track> rawResults =
                    mOrmLiteTrackDao.queryRaw(q, mOrmLiteTrackDao.getRawRowMapper());
            try {
                trackList = rawResults.getResults();
            } finally {
                // The cursor is released whether or not reading the rows succeeds.
                rawResults.close();
            }

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }

        return trackList;
    }

    public List<Track> fetchListForArtist(Artist artist) {
        return getTracksForArtist(artist, false);
    }

    /**
     * @return number of Tracks in the database
     */
    public int fetchTrackCount() {

        // Stays 0 if the count query fails.
        Long trackCount = (long) 0;

        try {
            trackCount = mOrmLiteTrackDao.countOf();

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }

        return safeLongToInt(trackCount);
    }

    /**
     * @return list of long ids of Tracks belonging to the side-loaded data.
     */
    public List<Long> fetchSideLoadedTrackIdList() {
        List<Long> ids = new ArrayList<Long>();
        List<Track> trackList = new ArrayList<Track>();
        try {
            // Tracks with source "ANDROID" are treated as side-loaded.
            trackList = mOrmLiteTrackDao.queryForEq("source", "ANDROID");
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }

        for (Track track : trackList) {
            // Long.parseLong throws NumberFormatException for a non-numeric source id, and nothing
            // here catches it.
            ids.add(Long.parseLong(track.getSourceId()));
        }
        return ids;
    }

    /**
     * Return the track that matches the given rowId.
     * 
     * @param rowId id of track to retrieve
     * @return matching track, or null if it could not be retrieved
     */
    public Track fetchTrack(long rowId) throws android.database.SQLException {

        Track t = null;

        try {
            // Returns null both when no row has this id and when the query fails.
            t = mOrmLiteTrackDao.queryForId(safeLongToInt(rowId));
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }

        return t;
    }

    /**
     * Fetches a track by its item ID
     * 
     * @param itemID Item ID to search tracks
     * @return A track matching the item ID, or null if no tracks match.
     */
    public Track fetchTrackByItemID(String itemID) {

        Track t = null;
        List<Track> trackList = new ArrayList<Track>();

        try {
            trackList = mOrmLiteTrackDao.queryForEq("item_id", itemID);
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            return null;
        }

        // If several tracks share the item id, the first is returned.
        if (trackList != null && !trackList.isEmpty()) {
            t = trackList.get(0);
        }

        return t;
    }

    /**
     * Fetches a track by its source and source ID
     * 
     * @param source source of the track
     * @param sourceId source ID to search tracks
     * @return A track matching the source and source ID, or null if no tracks match.
     */
    public Track fetchTrackBySourceAndID(String source, String sourceId) {

        Track t = null;

        List<Track> trackList = new ArrayList<Track>();

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("source_id", sourceId);
        args.put("source", source);

        try {
            trackList = mOrmLiteTrackDao.queryForFieldValuesArgs(args);
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            return t;
        }

        if (trackList != null && !trackList.isEmpty()) {
            t = trackList.get(0);
        }

        return t;
    }

    /**
     * Update the track using the details provided. The track to be updated is specified by its
     * id, and it is altered to use the values of the given track.
     * 
     * @param track track holding the new values
     * @return true if the track was successfully updated, false otherwise
     */
    public boolean updateTrack(Track track) {

        int status = 0;
        try {
            status = mOrmLiteTrackDao.update(track);

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            return false;
        }

        return status > 0;
    }

    /**
     * A track with the same source and source id must already exist. Otherwise foundTrack is null
     * and setId throws NullPointerException.
     */
    public boolean updateTrackBySourceAndId(Track track) {
        // Get existing track from source and source id
        Track foundTrack = fetchTrackBySourceAndID(track.getSource(), track.getSourceId());

        // Replace the _id in the new object with the database _id for the existing track
        track.setId(foundTrack.getId());

        return updateTrack(track);
    }

    /*
     * Query to get all tracks of a particular artist.
     */
    private PreparedQuery<Track> makeTracksForArtistQuery(boolean orderByTitle) throws SQLException {
        // The subquery selects track_id from artist-track rows whose artist_id matches the
        // placeholder. The outer query keeps tracks whose _id is in that set.
        QueryBuilder<ArtistTrack, Integer> trackArtistQb = mOrmLiteArtistTrackDao.queryBuilder();
        trackArtistQb.selectColumns("track_id");

        // Where clause.
        SelectArg artistSelectArg = new SelectArg();
        trackArtistQb.where().eq("artist_id", artistSelectArg);

        // The track and track-artist queries are used together to find the tracks matching the
        // specified artist.
        QueryBuilder<Track, Integer> trackQb = mOrmLiteTrackDao.queryBuilder();

        // Sorts by title in ascending order.
        if (orderByTitle) {
            trackQb.orderBy("title", true).where()
                    .in("_id", trackArtistQb);
        } else {
            trackQb.where().in("_id", trackArtistQb);
        }

        return trackQb.prepare();
    }

}
