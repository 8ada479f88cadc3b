/*
 * Holds the ORMLite DAOs for albums, artists, tracks, ringtones and their link tables, fetched
 * once from the helper in the constructor and shared with subclasses. Albums, artists, tracks and
 * ringtones are related many-to-many through the AlbumTrack, AlbumArtist, ArtistTrack and
 * ArtistRingtone tables, so lookups are built as IN subqueries over a link table. deleteAlbum and
 * deleteArtist cascade through those links and call each other: deleting an album also deletes its
 * tracks and any artist left with no links, and deleting an artist deletes each of its albums and
 * its ringtones.
 */
package com.zaltadex.database;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.AlbumArtist;
import com.zaltadex.database.dto.AlbumTrack;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.ArtistRingtone;
import com.zaltadex.database.dto.ArtistTrack;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * Common Data Access Object (DAO) for artists, albums and tracks.
 */
public class ArtistAlbumTrackCommonMediatedDAO extends AbstractMediatedDAO {

    private static final String tag = "ArtistAlbumTrackCommonMediatedDAO";
    /**
     * Built lazily by lookupTracksForAlbum and then kept for every instance of this class and its
     * subclasses; each lookup overwrites its one argument before running it.
     */
    static PreparedQuery<Track> tracksForAlbumQuery = null;
    static PreparedQuery<Album> albumsForTrackQuery = null;
    static PreparedQuery<Album> albumsForArtistQuery = null;
    Dao<Album, Integer> mOrmLiteAlbumDao;
    Dao<AlbumArtist, Integer> mOrmLiteAlbumArtistDao;
    Dao<Artist, Integer> mOrmLiteArtistDao;
    Dao<ArtistRingtone, Integer> mOrmLiteArtistRingtoneDao;
    Dao<ArtistTrack, Integer> mOrmLiteArtistTrackDao;
    Dao<AlbumTrack, Integer> mOrmLiteAlbumTrackDao;
    Dao<Track, Integer> mOrmLiteTrackDao;
    Dao<Ringtone, Integer> mOrmLiteRingtoneDao;

    /**
     * The DAOs are fetched in order and a SQLException stops the sequence, so each field from the
     * failing getter onward stays null and only a log entry records it.
     */
    public ArtistAlbumTrackCommonMediatedDAO(LwmMediaOrmLiteDbHelper dbHelper) {
        super(dbHelper);
        try {
            mOrmLiteAlbumDao = mDbHelper.getAlbumDao();
            mOrmLiteTrackDao = mDbHelper.getTrackDao();
            mOrmLiteAlbumTrackDao = mDbHelper.getAlbumTrackDao();
            mOrmLiteAlbumArtistDao = mDbHelper.getAlbumArtistDao();
            mOrmLiteArtistTrackDao = mDbHelper.getArtistTrackDao();
            mOrmLiteArtistDao = mDbHelper.getArtistDao();
            mOrmLiteRingtoneDao = mDbHelper.getRingtoneDao();
            mOrmLiteArtistRingtoneDao = mDbHelper.getArtistRingtoneDao();
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }
    }

    public Dao<Track, Integer> getOrmLiteTrackDao() {
        return mOrmLiteTrackDao;
    }

    public Dao<Album, Integer> getmOrmLiteAlbumDao() {
        return mOrmLiteAlbumDao;
    }

    public Dao<AlbumTrack, Integer> getOrmLiteAlbumTrackDao() {
        return mOrmLiteAlbumTrackDao;
    }

    public Dao<ArtistTrack, Integer> getOrmLiteArtistTrackDao() {
        return mOrmLiteArtistTrackDao;
    }

    public Dao<AlbumArtist, Integer> getmOrmLiteAlbumArtistDao() {
        return mOrmLiteAlbumArtistDao;
    }

    public boolean deleteAlbum(long albumId) {
        boolean retValue;
        try {
            //look up the album by id
            int _id = safeLongToInt(albumId);
            // An id with no row gives null here, getTrackList then returns an empty list, and the
            // method still goes on and returns true.
            Album aid = mOrmLiteAlbumDao.queryForId(_id);
            //Must get the album's tracks before deleting
            List<Track> trackList = getTrackList(aid);

            //delete the album
            mOrmLiteAlbumDao.deleteById(_id);

            //delete the tracks associated with the album
            mOrmLiteTrackDao.delete(trackList);

            //Delete associations from AlbumTrack table
            List<AlbumTrack> atlist = mOrmLiteAlbumTrackDao.queryForEq("album_id", _id);
            mOrmLiteAlbumTrackDao.delete(atlist);

            //Must get association of artists before deleting
            List<AlbumArtist> alalist = mOrmLiteAlbumArtistDao.queryForEq("album_id", _id);
            //Delete associations from AlbumArtist table
            mOrmLiteAlbumArtistDao.delete(alalist);

            //Delete the associations from ArtistTrack table
            Iterator<Track> tlit = trackList.iterator();
            // The tracks' rows are already gone, but trackList still holds their ids from before
            // the delete.
            while (tlit.hasNext()) {
                Track track = tlit.next();
                List<ArtistTrack> art = mOrmLiteArtistTrackDao.queryForEq("track_id", track.getId());
                mOrmLiteArtistTrackDao.delete(art);
            }

            //run through list of artist
            Iterator<AlbumArtist> alait = alalist.iterator();
            // canDeleteArtist has just confirmed the artist has no AlbumArtist rows left, so
            // deleteArtist finds no albums and does not call back into deleteAlbum.
            while (alait.hasNext()) {
                AlbumArtist albumArtist = alait.next();
                Long artistId = albumArtist.getArtist().getId();
                if (canDeleteArtist(artistId)) {
                    deleteArtist(safeLongToInt(artistId));
                }
            }
            retValue = true;
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            retValue = false;
        }
        return retValue;
    }

    public boolean deleteArtist(long id) {
        boolean retValue;
        try {

            int _id = safeLongToInt(id);
            List<AlbumArtist> alalist = mOrmLiteAlbumArtistDao.queryForEq("artist_id", _id);
            // This artist's album links go before the loop, so each deleteAlbum call below no
            // longer sees this artist among the album's artists and only weighs the album's other
            // artists for deletion.
            mOrmLiteAlbumArtistDao.delete(alalist);
            Iterator<AlbumArtist> alait = alalist.iterator();
            while (alait.hasNext()) {
                AlbumArtist albumArtist = alait.next();
                // The first failed album delete ends the method with false; remaining albums, the
                // ringtones and the artist row are left as they are.
                if (!deleteAlbum(albumArtist.getAlbum().getId())) {
                    return false;
                }
            }

            // Ringtone links are deleted first, then each ringtone they pointed to, by the id read
            // from the link.
            List<ArtistRingtone> artistRingtoneList = mOrmLiteArtistRingtoneDao.queryForEq("artist_id", _id);
            mOrmLiteArtistRingtoneDao.delete(artistRingtoneList);
            Iterator<ArtistRingtone> it = artistRingtoneList.iterator();
            while (it.hasNext()) {
                ArtistRingtone artRing = it.next();
                mOrmLiteRingtoneDao.deleteById(safeLongToInt(artRing.getRingtone().getId()));
            }

            // The artist row goes last, matched on the _id column.
            DeleteBuilder<Artist, Integer> deleteBuilder = mOrmLiteArtistDao.deleteBuilder();
            deleteBuilder.where().eq("_id", _id);
            deleteBuilder.delete();
            retValue = true;
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            retValue = false;
        }
        return retValue;
    }

    public List<Track> getTrackList(Album album) {
        List<Track> retList;
        try {

            // A null album yields an empty list without a query; a SQLException also yields an
            // empty list.
            if (album == null) {
                retList = new ArrayList<>();
            } else {
                retList = lookupTracksForAlbum(album);
            }
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            retList = new ArrayList<>();
        }
        return retList;
    }

    public int getTrackListCount(Album album) {
        int iRetVal;
        try {
            // Counts by fetching every matching track and taking the list size; 0 on failure.
            iRetVal = lookupTracksForAlbum(album).size();
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            iRetVal = 0;
        }
        return iRetVal;
    }

    private List<Track> lookupTracksForAlbum(Album album) throws SQLException {
        if (tracksForAlbumQuery == null) {
            tracksForAlbumQuery = makeTracksForAlbumQuery();
        }
        // Index 0 is the album_id placeholder set up in makeTracksForAlbumQuery, and the album is
        // passed as its value.
        tracksForAlbumQuery.setArgumentHolderValue(0, album);
        return mOrmLiteTrackDao.query(tracksForAlbumQuery);
    }

    public boolean canDeleteArtist(long artistId) {
        List<ArtistTrack> atlist;
        List<AlbumArtist> alalist;
        int tCount;
        int aCount;
        boolean retVal = false;
        try {
            atlist = mOrmLiteArtistTrackDao.queryForEq("artist_id", safeLongToInt(artistId));
            alalist = mOrmLiteAlbumArtistDao.queryForEq("artist_id", safeLongToInt(artistId));
            tCount = atlist.size();
            aCount = alalist.size();
            // True only when the artist has neither track links nor album links; an error gives
            // false so the artist is kept.
            if (tCount == 0 && aCount == 0) {
                retVal = true;
            }

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            retVal = false;
        }
        return retVal;
    }


    /**
     * Because it is a MANY to MANY relationship both OrmLite dao must be used to return a list of tracks for an album.
     *
     * @return the prepared query
     */
    protected PreparedQuery<Track> makeTracksForAlbumQuery() throws SQLException {

        // The subquery yields the track_id of each AlbumTrack row whose album_id equals the
        // placeholder, which has no value until setArgumentHolderValue(0, ...) is called on the
        // prepared query.
        QueryBuilder<AlbumTrack, Integer> albumTrackQb = mOrmLiteAlbumTrackDao.queryBuilder();
        albumTrackQb.selectColumns("track_id");
        SelectArg albumSelectArg = new SelectArg();
        albumTrackQb.where().eq("album_id", albumSelectArg);

        // build our outer query
        QueryBuilder<Track, Integer> trackQb = mOrmLiteTrackDao.queryBuilder();

        // {Track._id} column in IN ( subquery )
        trackQb.where().in("_id", albumTrackQb);

        return trackQb.prepare();
    }

    /**
     * Mirror of the track query: the albums whose ids appear in AlbumTrack rows for the track put
     * at argument index 0.
     */
    protected PreparedQuery<Album> makeAlbumsForTrackQuery() throws SQLException {

        QueryBuilder<AlbumTrack, Integer> albumTrackQb = mOrmLiteAlbumTrackDao.queryBuilder();
        albumTrackQb.selectColumns("album_id");
        SelectArg trackSelectArg = new SelectArg();
        albumTrackQb.where().eq("track_id", trackSelectArg);

        // build our outer query
        QueryBuilder<Album, Integer> albumQb = mOrmLiteAlbumDao.queryBuilder();

        // {Album._id} column in IN ( subquery )
        albumQb.where().in("_id", albumTrackQb);

        return albumQb.prepare();
    }

    /**
     * Built fresh on each call from AlbumArtist rows; the artist goes in at argument index 0.
     */
    protected PreparedQuery<Album> makeAlbumsForArtistQuery(boolean orderByTitle) throws SQLException {

        QueryBuilder<AlbumArtist, Integer> albumArtistQb = mOrmLiteAlbumArtistDao.queryBuilder();
        albumArtistQb.selectColumns("album_id");
        SelectArg artistSelectArg = new SelectArg();
        albumArtistQb.where().eq("artist_id", artistSelectArg);

        // build our outer query
        QueryBuilder<Album, Integer> albumQb = mOrmLiteAlbumDao.queryBuilder();

        // {Album._id} column in IN ( subquery )
        if (orderByTitle) {
            // With orderByTitle the albums come back by title ascending; without it the query sets
            // no order.
            albumQb.orderBy("title", true).where().in("_id", albumArtistQb);
        } else {
            albumQb.where().in("_id", albumArtistQb);
        }

        return albumQb.prepare();
    }
}
