/*
 * Stores and finds Album rows through the ORMLite DAOs set up by the base class, keeping the
 * AlbumArtist, AlbumTrack and ArtistTrack link tables in step. insertAlbum writes the album, gets
 * or creates its primary artist through a separate ArtistDao, then links the artist and any
 * tracks. getAlbum finds an album by a track's album fields and creates one when none matches.
 * Albums read from the database get setDao(this) before they are returned, and each SQLException
 * is logged and turned into -1, null, false, 0 or an empty list instead of being thrown.
 */
package com.zaltadex.database;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.AlbumArtist;
import com.zaltadex.database.dto.AlbumTrack;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.ArtistTrack;
import com.zaltadex.database.dto.Track;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * The Data Access Object (DAO) for the Album.
 */
public class AlbumDao extends ArtistAlbumTrackCommonMediatedDAO {
    private static final String tag = "AlbumDao";

    /**
     * Built on the same helper in the constructor; insertAlbum uses it to find or create the
     * album's primary artist.
     */
    ArtistDao mArtistDao;

    public AlbumDao(LwmMediaOrmLiteDbHelper dbHelper) {
        super(dbHelper);
        mArtistDao = new ArtistDao(mDbHelper);
    }

    public long insertAlbum(Album album) {
        try {
            //Inserts the album into the database.
            mOrmLiteAlbumDao.create(album);
            album.setDao(this);

            //Make sure artist is in the database if not create it.
            Artist artist = mArtistDao.getArtistOrCreate(album.getPrimaryArtistName(), album.getPrimaryArtistId(), album.getSource());

            // One AlbumArtist row ties the stored album to its primary artist.
            AlbumArtist albumArtist = new AlbumArtist(album, artist);
            mOrmLiteAlbumArtistDao.create(albumArtist);

            //The tracks for the album if any are also inserted.
            if (album.getTracks() != null) {
                Iterator<Track> it = album.getTracks().iterator();
                while (it.hasNext()) {
                    Track t = it.next();
                    // createIfNotExists stores the track only when no row with its id exists, but
                    // the two link rows below are created for every track in the list either way.
                    mOrmLiteTrackDao.createIfNotExists(t);

                    AlbumTrack at = new AlbumTrack(album, t);
                    mOrmLiteAlbumTrackDao.create(at);
                    // Every track is linked to the album's primary artist, not to an artist read
                    // from the track.
                    ArtistTrack artistTrack = new ArtistTrack(artist, t);
                    mOrmLiteArtistTrackDao.create(artistTrack);
                }
            }
        } catch (SQLException e) {
            // A failure at any step returns -1; rows already written by earlier steps are not
            // removed here.
            Log.e(tag, e.getMessage(), e);
            return -1;
        }
        // On success the result is whatever id the album holds after create.
        return album.getId();
    }

    /**
     * Gets the list of albums that an artist is associated with
     *
     * @param artist       The artist you want the associates album for
     * @param orderByTitle if true order albums by title
     * @return List of Album associated with artist
     */
    public List<Album> getAlbumsForArtist(Artist artist, boolean orderByTitle) {

        List<Album> retAlbums = new ArrayList<>();
        try {

            // Runs the album-artist subquery with this artist as its argument; on a SQLException
            // the empty list created above is returned.
            retAlbums = lookupAlbumsForArtist(artist, orderByTitle);

            if (retAlbums != null && !retAlbums.isEmpty()) {
                Iterator<Album> it = retAlbums.iterator();
                while (it.hasNext()) {
                    Album album = it.next();
                    album.setDao(this);
                }
            }
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }

        return retAlbums;
    }

    /**
     * Fetches all albums currently in the database.
     *
     * @return List of Album
     */
    public List<Album> fetchList() {

        List<Album> retAlbums = new ArrayList<>();
        try {
            retAlbums = mOrmLiteAlbumDao.queryForAll();
            if (retAlbums != null && !retAlbums.isEmpty()) {
                Iterator<Album> it = retAlbums.iterator();
                while (it.hasNext()) {
                    Album album = it.next();
                    album.setDao(this);
                }
            }
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }
        return retAlbums;

    }

    /**
     * The where text is appended unchanged as raw SQL, so it must already be a valid condition; a
     * null or empty where leaves the query unfiltered. orderBy always sorts ascending, and a
     * failure yields a fresh empty list.
     */
    public List<Album> fetchList(String where, String orderBy) {

        List<Album> retAlbums = new ArrayList<>();
        try {
            QueryBuilder<Album, Integer> queryBuilder = mOrmLiteAlbumDao.queryBuilder();
            if (where != null && !where.isEmpty()) {
                queryBuilder.where().raw(where);
            }
            queryBuilder.orderBy(orderBy, true);
            PreparedQuery<Album> preparedQuery = queryBuilder.prepare();
            retAlbums = mOrmLiteAlbumDao.query(preparedQuery);

            if (retAlbums != null && !retAlbums.isEmpty()) {
                Iterator<Album> it = retAlbums.iterator();
                while (it.hasNext()) {
                    Album album = it.next();
                    album.setDao(this);
                }
            }
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            retAlbums = new ArrayList<>();
        }
        return retAlbums;
    }

    public Album fetchAlbum(long albumId) {
        Album album = null;
        try {
            // The ORMLite DAO is keyed by Integer, so the long is narrowed by safeLongToInt; an id
            // with no row gives null.
            album = mOrmLiteAlbumDao.queryForId(safeLongToInt(albumId));
            if (album != null) {
                album.setDao(this);
            }
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }

        return album;
    }

    public int getAlbumCount() {
        int retVal = 0;
        try {
            // countOf returns a long, narrowed to int; 0 is returned both for an empty table and
            // on failure.
            retVal = safeLongToInt(mOrmLiteAlbumDao.countOf());
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }
        return retVal;
    }

    public boolean updateAlbum(Album album) {
        boolean retVal = false;
        try {
            // update returns the number of rows changed, so true means at least one row matched
            // the album's id.
            int r = mOrmLiteAlbumDao.update(album);
            if (r > 0) {
                retVal = true;
            }
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }
        return retVal;
    }

    @Deprecated
    public long getAlbumId(Track track) {

        Album album;
        // getAlbum creates a missing album, so -1 comes only from a SQLException inside it.
        album = getAlbum(track);
        if (album != null) {
            return album.getId();
        } else {
            return -1;
        }
    }

    public Album getAlbum(Track track) {
        List<Album> albumList;
        Album album = null;
        try {

            // All three of title, source_id and source must match; a track with the same album
            // title from another source gets a separate album.
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("title", track.getAlbumName());
            fieldValues.put("source_id", track.getAlbumId());
            fieldValues.put("source", track.getSource());

            albumList = mOrmLiteAlbumDao.queryForFieldValuesArgs(fieldValues);
            if (albumList.isEmpty()) {
                // No match: a new album is built from the track's fields, including its image URL
                // as album art, and stored; this album is returned without setDao.
                album = new Album();
                album.setPrimaryArtistId(track.getPrimaryArtistId());
                album.setPrimaryArtistName(track.getPrimaryArtistName());
                album.setTitle(track.getAlbumName());
                album.setSource(track.getSource());
                album.setSourceId(track.getAlbumId());
                album.setAlbumArt(track.getImageURL());
                mOrmLiteAlbumDao.create(album);
            } else {
                // Several matches: the first row the query returns is used.
                album = albumList.get(0);
                album.setDao(this);
            }

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            album = null;
        }

        return album;
    }

    public Album getAlbumBySourceId(String sourceId) {
        Album album = null;
        try {
            // Matches on source_id alone, unlike getAlbum, and takes the first row if several
            // share it.
            List<Album> albumList = mOrmLiteAlbumDao.queryForEq("source_id", sourceId);
            if (albumList != null && !albumList.isEmpty()) {
                album = albumList.get(0);
                album.setDao(this);
            }
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }
        return album;
    }

    public long addTrackToAlbum(long trackId, long albumId) {
        AlbumTrack at;
        try {
            // Both rows are read only to build the link entity; the new AlbumTrack id is returned,
            // and -1 only on a SQLException.
            Track t = mOrmLiteTrackDao.queryForId(safeLongToInt(trackId));
            Album a = mOrmLiteAlbumDao.queryForId(safeLongToInt(albumId));

            at = new AlbumTrack(a, t);
            mOrmLiteAlbumTrackDao.create(at);
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            return -1;
        }

        return at.getId();
    }

    /**
     * Only the first link row for the pair is deleted, so false means no link existed or the query
     * failed; the track and album rows are kept.
     */
    public boolean removeTrackFromAlbum(long trackId, long albumId) {
        List<AlbumTrack> atList;
        boolean returnValue = false;
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("album_id", albumId);
        fieldValues.put("track_id", trackId);
        try {
            atList = mOrmLiteAlbumTrackDao.queryForFieldValuesArgs(fieldValues);
            if (!atList.isEmpty()) {
                AlbumTrack at = atList.get(0);
                mOrmLiteAlbumTrackDao.delete(at);
                returnValue = true;
            }

        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
        }

        return returnValue;
    }

    public boolean removeTrackFromAlbum(Track track) {

        List<AlbumTrack> atList;
        boolean success = true;
        try {
            // getAlbumId goes through getAlbum, so if no album matches the track's album fields
            // one is created at this point; -1 from a failed lookup becomes album id -1.
            int albumId = safeLongToInt(getAlbumId(track));
            // Links are looked up by track id alone and only the first one found is deleted.
            atList = mOrmLiteAlbumTrackDao.queryForEq("track_id", track.getId());
            if (!atList.isEmpty()) {
                AlbumTrack at = atList.get(0);
                mOrmLiteAlbumTrackDao.delete(at);
                // When no link rows remain for albumId the album row itself is deleted; the result
                // stays true even when the track had no link.
                if (mOrmLiteAlbumTrackDao.queryForEq("album_id", albumId).isEmpty()) {
                    mOrmLiteAlbumDao.deleteById(albumId);
                }
            }
        } catch (SQLException e) {
            Log.e(tag, e.getMessage(), e);
            success = false;
        }

        return success;
    }

    private List<Album> lookupAlbumsForArtist(Artist artist, boolean orderByTitle) throws SQLException {
        // The query is built on every call so the orderByTitle value of this call sets the
        // ordering.
        PreparedQuery<Album> query = makeAlbumsForArtistQuery(orderByTitle);
        // Index 0 is the only SelectArg, the artist_id placeholder in the subquery.
        query.setArgumentHolderValue(0, artist);
        return mOrmLiteAlbumDao.query(query);
    }
}
