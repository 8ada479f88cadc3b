/*
 * Reads and writes artist rows through ORMLite DAOs, and links artists to tracks, albums and
 * ringtones through the ArtistTrack, AlbumArtist and ArtistRingtone join rows. Every public
 * database method catches SQLException, logs it and returns a fallback instead of throwing: an
 * empty list, null, -1, 0 or false, depending on the method. Artists returned by the fetch and
 * lookup methods get setDao(this) so they can call back into this object. The track, ringtone and
 * artists-with-links queries are prepared once and kept in fields, while album lookups are rebuilt
 * on each call. The remove methods delete one link row and then delete the artist if
 * canDeleteArtist finds no track or album links left.
 */
package com.zaltadex.database;

import android.database.Cursor;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.AlbumArtist;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.ArtistRingtone;
import com.zaltadex.database.dto.ArtistTrack;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistDao extends ArtistAlbumTrackCommonMediatedDAO {

    private static final String tag = "ArtistDao";
    
    /**
     * Prepared on the first lookupTracksForArtist call and reused; its ordering is fixed by the
     * sortByTitle value of that first call, and later calls only rebind the artist argument.
     */
    private PreparedQuery<Track> tracksForArtistQuery;
    
    /**
     * Prepared once; the sortByName value of the first getArtistsWithRingtones call fixes its
     * ordering for the life of this object.
     */
    private PreparedQuery<Artist> artistsWithRingtonesQuery;
    
    /**
     * Prepared once; the sortByName value of the first getArtistsWithFullTrackMusic call fixes its
     * ordering.
     */
    private PreparedQuery<Artist> artistsWithFulltrackQuery;
    
    /**
     * Prepared once like tracksForArtistQuery; the first sortByTitle value fixes the ordering.
     */
    private PreparedQuery<Ringtone> ringtonesForArtistQuery;
    
    Dao<Ringtone, Integer> mOrmLiteRingtoneDao;
    
    Dao<ArtistTrack, Integer> mOrmLiteArtistTrackDao;
    
    Dao<ArtistRingtone, Integer> mOrmLiteArtistRingtoneDao;
    
    public ArtistDao(LwmMediaOrmLiteDbHelper dbHelper) {
        super(dbHelper);
        
        // If one of these getters throws, that field and the ones after it stay null; the error is
        // only logged and construction still completes.
        try {
            mOrmLiteRingtoneDao = mDbHelper.getRingtoneDao();
            mOrmLiteArtistTrackDao = mDbHelper.getArtistTrackDao();
            mOrmLiteArtistRingtoneDao = mDbHelper.getArtistRingtoneDao();
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
    }

    /**
     * Returns the artist's id as read after create, or -1 if create threw.
     */
    public long insertArtist(Artist artist) {
        try {
            mOrmLiteArtistDao.create(artist);
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            return -1;
        }
        return artist.getId();
    }
    
    /**
     * Returns only artists that have at least one ArtistRingtone row, or an empty list on error.
     */
    public List<Artist> getArtistsWithRingtones(boolean sortByName) {
        List<Artist> artistList;
        try {
            artistList = lookupArtistsWithRingtones(sortByName);
            for (Artist artist : artistList) {
                artist.setDao(this);
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            artistList = new ArrayList<Artist>();
        }
        return artistList;
    }
    
    /**
     * Returns only artists that have at least one ArtistTrack row, or an empty list on error.
     */
    public List<Artist> getArtistsWithFullTrackMusic(boolean sortByName) {
        List<Artist> artistList;
        try {
            artistList = lookupArtistsWithFulltrack(sortByName);
            for (Artist artist : artistList) {
                artist.setDao(this);
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            artistList = new ArrayList<Artist>();
        }
        return artistList;
    }
    
    /**
     * All artist rows in no requested order; empty list on error.
     */
    public List<Artist> fetchList() {
        List<Artist> artists;
        try {
            artists = mOrmLiteArtistDao.queryForAll();
            for (Artist artist : artists) {
                artist.setDao(this);
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            artists = new ArrayList<Artist>();
        }
        return artists;
    }
    
    /**
     * Builds a new query on each call, sorted by name in ascending order.
     */
    public List<Artist> fetchListOrderedByName() {
        List<Artist> artists;
        try {
            QueryBuilder<Artist, Integer> qb = mOrmLiteArtistDao.queryBuilder();
            qb.orderBy("name", true);
            artists = mOrmLiteArtistDao.query(qb.prepare());
            for (Artist artist : artists) {
                artist.setDao(this);
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            artists = new ArrayList<Artist>();
        }
        return artists;
    }

    /**
     * Returns null both when no row has this id and when the query fails; only the ORMLite
     * java.sql.SQLException is caught here.
     */
    public Artist fetchArtist(long id) throws android.database.SQLException {
        Artist artist = null;
        try {
            artist = mOrmLiteArtistDao.queryForId(safeLongToInt(id));
            if (null != artist) {
                artist.setDao(this);
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        return artist;
    }

    /**
     * Returns 0 when counting fails, so an error can't be told apart from an empty table.
     */
    public Integer fetchArtistCount() {
        int count = 0;
        try {
            count = safeLongToInt(mOrmLiteArtistDao.countOf());
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        return count;
    }

    /**
     * True only if at least one row was updated; false on error or when no row matched.
     */
    public boolean updateArtist(Artist artist) {
        int rowsAffected = 0;
        try {
            rowsAffected = mOrmLiteArtistDao.update(artist);
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            return false;
        }
        return rowsAffected > 0;
    }

    /**
     * Passes false, which only affects ordering if the cached track query has not been prepared
     * yet.
     */
    public List<Track> getTrackList(Artist artist) {
        return getTrackList(artist, false);
    }
    
    /**
     * Unlike albums, the returned tracks get no DAO attached.
     */
    public List<Track> getTrackList(Artist artist, boolean sortByTitle) {
        List<Track> tracklist;
        try {
            tracklist = lookupTracksForArtist(artist, sortByTitle);
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            tracklist = new ArrayList<Track>();
        }
        return tracklist;
    }
    
    /**
     * Loads the full track list just to count it; errors show up as 0 because the list is then
     * empty. If this is the first track lookup, it fixes the cached query as unsorted.
     */
    public Integer getTrackListCount(Artist artist) {
        return getTrackList(artist).size();
    }

    public List<Album> getAlbumList(Artist artist) {
        return getAlbumList(artist, false);
    }
    
    /**
     * Each returned album gets its own new AlbumDao built on the same helper.
     */
    public List<Album> getAlbumList(Artist artist, boolean sortByTitle) {
        List<Album> alblist;
        try {
            alblist = lookupAlbumsForArtist(artist, sortByTitle);
            if (null != alblist && !alblist.isEmpty()) {
                for (Album album : alblist) {
                    album.setDao(new AlbumDao(mDbHelper));
                }
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            alblist = new ArrayList<Album>();
        }
        return alblist;
    }
    
    /**
     * Ringtones are returned without a DAO attached; empty list on error.
     */
    public List<Ringtone> getRingtoneList(Artist artist, boolean sortByTitle) {
        List<Ringtone> ringlist;
        try {
            ringlist = lookupRingtonesForArtist(artist, sortByTitle);
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            ringlist = new ArrayList<Ringtone>();
        }
        return ringlist;
    }
    
    /**
     * Runs the full album query each time, since album queries are not cached.
     */
    public Integer getAlbumListCount(Artist artist) {
        return getAlbumList(artist).size();
    }
    
    /**
     * Uses the track's primary artist name, primary artist id and source.
     */
    public Artist getArtistOrCreate(Track track) {
        return getArtistOrCreate(track.getPrimaryArtistName(), 
            track.getPrimaryArtistId(), track.getSource());
    }
    
    public Artist getArtistOrCreate(String name, String artistSourceID, 
        String source) {
        // Only source and name are set on the probe before the match query; the source id is set
        // afterwards, and only when a new row is created.
        Artist artist = new Artist();
        artist.setSource(source);
        artist.setName(name);
        
        try {
            List<Artist> artlist = mOrmLiteArtistDao.queryForMatchingArgs(artist);
            if (artlist.isEmpty()) {
                // With no source id, the name doubles as the source id: name "Foo" with a null id
                // creates a row whose source id is "Foo".
                if (null != artistSourceID) {
                    artist.setSourceId(artistSourceID);
                } else {
                    artist.setSourceId(name);
                }
                mOrmLiteArtistDao.create(artist);
            } else {
                // When several rows match, the first one returned by the query is used.
                artist = artlist.get(0);
            }
            artist.setDao(this);
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            // Null signals a failed lookup or insert to callers.
            artist = null;
        }
        return artist;
    }
    
    /**
     * Matches on name, source and source_id together, unlike getArtistOrCreate, which looks up by
     * source and name only. Returns -1 when nothing matches, 0 when the query throws, and
     * otherwise the first match's id.
     */
    public long getArtistId(Track track) {
        long id = 0;
        Map<String, Object> fieldvalues = new HashMap<String, Object>();
        fieldvalues.put("name", track.getPrimaryArtistName());
        fieldvalues.put("source", track.getSource());
        fieldvalues.put("source_id", track.getPrimaryArtistId());
        try {
            List<Artist> artlist = mOrmLiteArtistDao.queryForFieldValuesArgs(fieldvalues);
            if (artlist.isEmpty()) {
                id = -1;
            } else {
                id = artlist.get(0).getId();
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        return id;
    }

    /**
     * Same matching as the Track overload, using the album's primary artist fields; -1 when
     * nothing matches, 0 on error.
     */
    public long getArtistId(Album album) {
        long id = 0;
        Map<String, Object> fieldvalues = new HashMap<String, Object>();
        fieldvalues.put("name", album.getPrimaryArtistName());
        fieldvalues.put("source", album.getSource());
        fieldvalues.put("source_id", album.getPrimaryArtistId());
        try {
            List<Artist> artlist = mOrmLiteArtistDao.queryForFieldValuesArgs(fieldvalues);
            if (artlist.isEmpty()) {
                id = -1;
            } else {
                id = artlist.get(0).getId();
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        return id;
    }
    
    /**
     * Both rows must exist, otherwise -1; 0 on SQLException; otherwise the id of the new
     * ArtistTrack row. No existing link is checked for, so repeating the call adds another row.
     */
    public long addTrackToArtist(long trackId, long artistId) {
        long id = 0;
        try {
            Track track = mOrmLiteTrackDao.queryForId(safeLongToInt(trackId));
            Artist artist = mOrmLiteArtistDao.queryForId(safeLongToInt(artistId));
            if (null != artist && null != track) {
                ArtistTrack at = new ArtistTrack(artist, track);
                mOrmLiteArtistTrackDao.create(at);                
                id = at.getId();
            } else {
                id = -1;
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        return id;
    }
    
    /**
     * Same contract as addTrackToArtist: -1 if the ringtone or the artist is missing, 0 on error,
     * otherwise the id of the new ArtistRingtone row.
     */
    public long addRingtoneToArtist(long ringtoneId, long artistId) {
        long id = 0;

        try {
            Ringtone ringtone = mOrmLiteRingtoneDao.queryForId(safeLongToInt(ringtoneId));
            Artist artist = mOrmLiteArtistDao.queryForId(safeLongToInt(artistId));
            if (null != artist && null != ringtone) {
                ArtistRingtone ar = new ArtistRingtone(artist, ringtone);
                mOrmLiteArtistRingtoneDao.create(ar);
                id = ar.getId();
            } else {
                id = -1;
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        return id;
    }
    
    /**
     * Same contract as addTrackToArtist, creating an AlbumArtist row; -1 if either row is missing,
     * 0 on error.
     */
    public long addAlbumToArtist(long albumId, long artistId) {
        long id = 0;
        try {
            Album album = mOrmLiteAlbumDao.queryForId(safeLongToInt(albumId));
            Artist artist = mOrmLiteArtistDao.queryForId(safeLongToInt(artistId));
            if (null != artist && null != album) {
                AlbumArtist aa = new AlbumArtist(album, artist);
                mOrmLiteAlbumArtistDao.create(aa);
                id = aa.getId();
            } else {
                id = -1;
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        return id;
    }
    
    public boolean removeTrackFromArtist(Track track) {
        boolean deleted = false;
        
        // Resolved from the track's artist fields before any link is deleted, so that the orphan
        // check below can run on that artist.
        long artistId = getArtistId(track);

        try {
            // Selects links by track_id alone, and only the first one found is deleted, even if
            // the track links to several artists.
            List<ArtistTrack> atlist = mOrmLiteArtistTrackDao.queryForEq(
                "track_id", safeLongToInt(track.getId())); 
            if (!atlist.isEmpty()) {
                ArtistTrack at = atlist.get(0);
                mOrmLiteArtistTrackDao.delete(at);
                // Runs after the delete, so the link just removed no longer counts against
                // deleting the artist.
                if (canDeleteArtist(artistId)) {
                    deleteArtist(artistId);
                }
                
                deleted = true;
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            deleted = false;
        }
        
        return deleted;
    }
    
    /**
     * Unlike the track version, this selects the link by both artist_id and album_id before
     * deleting the first match.
     */
    public boolean removeAlbumFromArtist(Album album) {
        boolean deleted = false;
        
        long artistId = getArtistId(album);
        

        try {
            Map<String, Object> fieldvalues = new HashMap<String, Object>();
            fieldvalues.put("artist_id", safeLongToInt(artistId));
            fieldvalues.put("album_id", safeLongToInt(album.getId()));
            List<AlbumArtist> alalist = mOrmLiteAlbumArtistDao.queryForFieldValuesArgs(fieldvalues);
            if (!alalist.isEmpty()) {
                AlbumArtist aa = alalist.get(0);
                mOrmLiteAlbumArtistDao.delete(aa);
                // The artist is dropped only when it has neither track nor album links left.
                if (canDeleteArtist(artistId)) {
                    deleteArtist(artistId);
                }
                
                deleted = true;
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            deleted = false;
        }
        
        return deleted;
    }

    private List<Track> lookupTracksForArtist(Artist artist, boolean sortByTitle) throws SQLException {
        // The sort flag only matters when the query is built here, on the first call.
        if (null == tracksForArtistQuery) {
            tracksForArtistQuery = makeTracksForArtistQuery(sortByTitle);
        }
        
        // Argument index 0 is the single SelectArg placed on artist_id in
        // makeTracksForArtistQuery.
        tracksForArtistQuery.setArgumentHolderValue(0, artist);
        return mOrmLiteTrackDao.query(tracksForArtistQuery);
    }
    
    private List<Artist> lookupArtistsWithRingtones(boolean sortByName) throws SQLException {
        if (null == artistsWithRingtonesQuery ) {
            artistsWithRingtonesQuery = makeArtistsWithRingtonesQuery(sortByName);
        }
        return mOrmLiteArtistDao.query(artistsWithRingtonesQuery);
    }
    
    private List<Artist> lookupArtistsWithFulltrack(boolean sortByName) throws SQLException {
        if (null == artistsWithFulltrackQuery ) {
            artistsWithFulltrackQuery = makeArtistsWithFulltrackQuery(sortByName);
        }
        return mOrmLiteArtistDao.query(artistsWithFulltrackQuery);
    }
    
    /**
     * Built on every call, so the sortByTitle value of this call sets the ordering.
     */
    private List<Album> lookupAlbumsForArtist(Artist artist, boolean sortByTitle) throws SQLException {
        PreparedQuery<Album> query = makeAlbumsForArtistQuery(sortByTitle);
        
        // Binds the artist into the one SelectArg on artist_id in the album query.
        query.setArgumentHolderValue(0, artist);
        return mOrmLiteAlbumDao.query(query);
    }
    
    private List<Ringtone> lookupRingtonesForArtist(Artist artist, boolean sortByTitle) throws SQLException {
        if (null == ringtonesForArtistQuery) {
            ringtonesForArtistQuery = makeRingtonesForArtistQuery(sortByTitle);
        }
        
        // Index 0 is the artist_id SelectArg created in makeRingtonesForArtistQuery.
        ringtonesForArtistQuery.setArgumentHolderValue(0, artist);
        return mOrmLiteRingtoneDao.query(ringtonesForArtistQuery);
    }    
    
    /**
     * Selects artists whose _id is in the distinct artist_id values of the ArtistRingtone rows,
     * optionally ordered by name in ascending order.
     */
    private PreparedQuery<Artist> makeArtistsWithRingtonesQuery(boolean sortByName) throws SQLException {
        QueryBuilder<ArtistRingtone, Integer> artistRingtoneQb = mOrmLiteArtistRingtoneDao.queryBuilder();
        artistRingtoneQb.selectColumns("artist_id").distinct();
        
        QueryBuilder<Artist, Integer> artistQb = mOrmLiteArtistDao.queryBuilder();
        if (sortByName) {
            artistQb.orderBy("name", true).where().in("_id", artistRingtoneQb);
        } else {
            artistQb.where().in("_id", artistRingtoneQb);
        }
        return artistQb.prepare();
    }
    
    /**
     * Same shape as the ringtone variant, but takes the distinct artist_id values from the
     * ArtistTrack rows.
     */
    private PreparedQuery<Artist> makeArtistsWithFulltrackQuery(boolean sortByName) throws SQLException {
        QueryBuilder<ArtistTrack, Integer> artistTrackQb = mOrmLiteArtistTrackDao.queryBuilder();
        artistTrackQb.selectColumns("artist_id").distinct();
        
        QueryBuilder<Artist, Integer> artistQb = mOrmLiteArtistDao.queryBuilder();
        if (sortByName) {
            artistQb.orderBy("name", true).where().in("_id", artistTrackQb);
        } else {
            artistQb.where().in("_id", artistTrackQb);
        }
        return artistQb.prepare();
    }

    
    /**
     * Selects tracks whose _id is in the track_id values of ArtistTrack rows with a given
     * artist_id. The SelectArg placeholder lets the prepared query be reused with a different
     * artist on each call.
     */
    private PreparedQuery<Track> makeTracksForArtistQuery(boolean sortByTitle) throws SQLException {
        QueryBuilder<ArtistTrack, Integer> artistTrackQb = mOrmLiteArtistTrackDao.queryBuilder();
        artistTrackQb.selectColumns("track_id");
        
        SelectArg artistSelectArg = new SelectArg();
        artistTrackQb.where().eq("artist_id", artistSelectArg);
        
        QueryBuilder<Track, Integer> trackQb = mOrmLiteTrackDao.queryBuilder();
        if (sortByTitle) {
            trackQb.orderBy("title", true).where().in("_id", artistTrackQb);
        } else {
            trackQb.where().in("_id", artistTrackQb);
        }
        
        return trackQb.prepare();        
    }
    
    /**
     * Selects ringtones whose _id is in the ringtone_id values of ArtistRingtone rows for one
     * artist, with an artist_id placeholder like the track query.
     */
    private PreparedQuery<Ringtone> makeRingtonesForArtistQuery(boolean sortByTitle) throws SQLException {
        QueryBuilder<ArtistRingtone, Integer> artistRingtoneQb = mOrmLiteArtistRingtoneDao.queryBuilder();
        artistRingtoneQb.selectColumns("ringtone_id");
        
        SelectArg artistSelectArg = new SelectArg();
        artistRingtoneQb.where().eq("artist_id", artistSelectArg);
        
        QueryBuilder<Ringtone, Integer> ringtoneQb = mOrmLiteRingtoneDao.queryBuilder();
        if (sortByTitle) {
            ringtoneQb.orderBy("title", true).where().in("_id", artistRingtoneQb);
        } else {
            ringtoneQb.where().in("_id", artistRingtoneQb);
        }
        return ringtoneQb.prepare();        
    }
    
    /**
     * Walks the cursor from its first row until it is past the last. An empty cursor reports
     * isAfterLast right away and yields an empty list. The cursor is left open for the caller to
     * close.
     */
    public static List<Artist> makeArtistList(Cursor cur) {
        List<Artist> list = new ArrayList<Artist>();
        
        cur.moveToFirst();
        
        while(!cur.isAfterLast()) {
            Artist artist = makeArtist(cur);
            list.add(artist);
            
            cur.moveToNext();
        }
        
        return list;
    }
    
    /**
     * Reads columns by position, so the cursor must supply id, source, source id, name, trusted
     * image and bio in that order. No DAO is attached to the result.
     */
    public static Artist makeArtist(Cursor cur) {
        Artist artist = new Artist();
        artist.setId(cur.getLong(0));
        artist.setSource(cur.getString(1));
        artist.setSourceId(cur.getString(2));
        artist.setName(cur.getString(3));
        artist.setTrustedImage(cur.getString(4));
        artist.setBio(cur.getString(5));
        
        return artist;
    }
    /**
     * True only when the artist has no ArtistTrack and no AlbumArtist rows; ringtone links are not
     * counted. A query error returns false, which keeps the artist.
     */
    @Override
    public boolean canDeleteArtist(long artistId) {
        try {
            List<ArtistTrack> atlist = mOrmLiteArtistTrackDao.queryForEq(
                "artist_id", safeLongToInt(artistId));

            List<AlbumArtist> alalist = mOrmLiteAlbumArtistDao.queryForEq(
                "artist_id", safeLongToInt(artistId));

            int trackCount = atlist.size();
            int albumCount = alalist.size();
            
            if (0 == trackCount && 0 == albumCount) {
                return true;
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        
        return false;
    }

}
