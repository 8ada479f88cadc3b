package com.zaltadex.database;

import android.content.Context;
import android.util.Log;

import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Control;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

/**
 * LwmDatabaseAdapter is an interface for all other components of the application to
 * access the database via the dao classes.
 */
public class LwmDatabaseAdapter {

    private static final String TAG = "LwmDatabaseAdapter";

    private static LwmDatabaseAdapter instance;
    
    private final Context mCtx;
    
    private final Syncer mSyncer;
    
    private LwmMediaOrmLiteDbHelper mDbHelper;
    
    private TrackDao mTrackDao;
    
    private ControlDao mControlDao;
    
    private AlbumDao mAlbumDao;
    
    private ArtistDao mArtistDao;
    
    private PlaylistDao mPlaylistDao;
    
    private RingtoneDao mRingtoneDao;
    
    private LwmDatabaseAdapter(Context ctx) {
        this.mCtx    = ctx;
        this.mSyncer = new Syncer(ctx, this); 
    }
    
    /**
     * Only the first caller's Context is kept for the whole process. Later calls return the same
     * adapter whatever context they pass.
     */
    public static synchronized LwmDatabaseAdapter getInstance(Context ctx) {
        if (instance == null) {
            instance = new LwmDatabaseAdapter(ctx);
        }
        return instance;
    }
    
    /**
     * Open the database adapter and create the dao classes. The system garbage
     * collector is called afterwards.
     * 
     * @return this adapter
     */
    public LwmDatabaseAdapter open() {
        // Every dao shares this one helper. All data methods need open() to have run first,
        // because the dao fields stay null until then.
        this.mDbHelper   = new LwmMediaOrmLiteDbHelper(mCtx);
        this.mTrackDao    = new TrackDao(this.mDbHelper);
        this.mAlbumDao    = new AlbumDao(this.mDbHelper);
        this.mArtistDao   = new ArtistDao(this.mDbHelper);
        this.mPlaylistDao = new PlaylistDao(this.mDbHelper);
        this.mControlDao  = new ControlDao(this.mDbHelper);
        this.mRingtoneDao = new RingtoneDao(this.mDbHelper);
        KeyEncryptionHelper.attach(this.mDbHelper);
        
        System.gc();
        return this;
    }
    
    /**
     * Close the database connection.
     */
    public void close() {
        // Needs open() to have run first, since mDbHelper is null until then.
        this.mDbHelper.close();
    }
    
    /**
     * Add a single track to the database.
     * 
     * @param track the track to be added
     * @return the ID of the added track
     */
    public long addTrack(Track track) {
        return this.mTrackDao.insertTrack(track);
    }
    
    /**
     * Add a single track to the database.
     * 
     * @param track the track to be added
     * @return the ID of the inserted track
     */
    public long addTrackWithoutTransaction(Track track) {
        return this.mTrackDao.insertTrack(track);
    }
    
    /**
     * Working on a full list of all tracks in memory requires a lot of memory
     * if there are thousands of tracks!
     * 
     * @return all tracks as a list
     */
    public List<Track> getAllTracksList() {
        return this.mTrackDao.fetchList();
    }
    
    /**
     * Track list without pagination.
     * 
     * @param where the SQL where clause
     * @param orderBy the SQL order by clause
     * 
     * @return result list from the query
     */
    public List<Track> getTracks(String where, String orderBy) {
        return this.mTrackDao.fetchList(where, orderBy);
    }
    
    /**
     * Returns all tracks of an artist
     * 
     * @param art the artist
     * @return the tracks of the artist
     */
    public List<Track> getArtistTracks(Artist art) {
        return this.mArtistDao.getTrackList(art);
    }
    
    /**
     * Offset and max are currently ignored; the full result is returned.
     * 
     * @param offset offset of the page
     * @param max maximum rows to be fetched
     * @param where the SQL where clause
     * @param orderBy the SQL order by clause
     * 
     * @return result list from the query
     */
    public List<Track> getTracks(int offset, int max, String where, String orderBy) {
        // Both paging arguments are dropped before the dao call.
        return this.mTrackDao.fetchList(where, orderBy);
    }

    /**
     * Returns the track count
     * 
     * @return count
     */
    public int getTrackCount() {
        return this.mTrackDao.fetchTrackCount();
    }
    
    /**
     * Deletes the track and removes it from all playlists, its album and its artist.
     * 
     * @param track the track to be deleted
     * @return true if the track was deleted and removed from its album
     * @throws SQLException
     */
    public boolean deleteTrack(Track track) throws SQLException {
        boolean result = this.mTrackDao.deleteTrack(track.getId());
        
        if (result == true) {
            // Every playlist is scanned, so one delete costs one removal call per playlist.
            List<Playlist> playlists = getAllPlaylistsList();
            for (Playlist p : playlists) {
                this.mPlaylistDao.removeAllCopiesOfTrack(track.getId(), p.getId());
            }
            
            // make sure to remove it from both
            result = mAlbumDao.removeTrackFromAlbum(track);
            this.mArtistDao.removeTrackFromArtist(track);
        }
        
        return result;
    }
    
    /**
     * Get the track information on a single track.
     * 
     * @param id database ID of the track
     * @return the track object
     */
    public Track getTrack(Long id) {
        return this.mTrackDao.fetchTrack(id);
    }
    
    public Track getTrackByItemID(String id) {
        return this.mTrackDao.fetchTrackByItemID(id);
    }
    
    /**
     * Update the track.
     * 
     * @param track the track to be updated
     * @return true if the track was updated successfully
     */
    public boolean updateTrack(Track track) {
        return this.mTrackDao.updateTrack(track);
    }

    public boolean updateSyncTrack(Track track) {
        return this.mTrackDao.updateTrackBySourceAndId(track);
    }

    /**
     * Simple helper method to increment the playcount of the track and write
     * it to the database.
     * 
     * @param track the track to be incremented in database
     * @return true if the playcount was updated
     */
    public boolean incrementPlaycount(Track track) {
        // The in-memory count is raised even if the database update then fails.
        track.incrementPlayCount();
        return this.mTrackDao.updateTrack(track);
    }
    
    /**
     * Returns the album for a track. Either the album is returned with all of its
     * tracks or the track belongs to no album.
     * 
     * @param t track which is part of the album
     * @return the album object if the track belongs to an album or null
     */
    public Album getAlbum(Track t) {
        Album album = this.mAlbumDao.fetchAlbum(this.mAlbumDao.getAlbumId(t));
        if (album != null) {
            // The album is returned with its track list filled in. deleteAlbum depends on that
            // list.
            album.setTracks(this.mAlbumDao.getTrackList(album));
        }
        return album;
    }

    public long addAlbum(Album album) {
        return addAlbumWithoutTransaction(album);
    }
    
    public long addAlbumWithoutTransaction(Album album) {
        return mAlbumDao.insertAlbum(album);
    }
    
    public List<Album> getAllAlbumsList() {
        return mAlbumDao.fetchList();
    }
    
    public List<Album> getAlbums(boolean isGetTracks, String where, String orderBy) {
        List<Album> albumList = mAlbumDao.fetchList(where, orderBy);
        if(isGetTracks) {
            for (Album album : albumList) {
                album.setTracks(mAlbumDao.getTrackList(album));    
            }
        }
        return albumList;
    }
    
    public int getAlbumCount() {
        return mAlbumDao.getAlbumCount();
    }

    /**
     * Deletes the album and removes its tracks from all playlists.
     * 
     * @param album the album to be deleted
     * @return true if the album was deleted
     * @throws SQLException
     */
    public boolean deleteAlbum(Album album) throws SQLException {
        boolean result = mAlbumDao.deleteAlbum(album.getId());
        
        if (result == true) {
            List<Playlist> playlists = getAllPlaylistsList();
            // Only the tracks already loaded on the passed album are removed from playlists. An
            // album whose tracks were never set leaves its tracks in the playlists. The tracks
            // themselves are not deleted.
            for (Track t : album.getTracks()) { 
                for (Playlist p : playlists) {
                    this.mPlaylistDao.removeAllCopiesOfTrack(t.getId(), p.getId());
                }
            }
        }
        
        return result;
    }
    
    public Album getAlbum(Long id) {
        Album album = mAlbumDao.fetchAlbum(id);
        if (album != null) {
            album.setTracks(mAlbumDao.getTrackList(album));
        }
        return album;
    }

    public Album getAlbumBySourceId(String sourceId) {
        Album album = mAlbumDao.getAlbumBySourceId(sourceId);
        if (album != null) {
            album.setTracks(mAlbumDao.getTrackList(album));
        }
        return album;
    }
    
    public boolean updateAlbum(Album album) {
        return mAlbumDao.updateAlbum(album);
    }
    
    /**
     * Stores the relationship between a track and an album.
     */
    public long addTrackToAlbum(long trackId, long albumId) {
        return this.mAlbumDao.addTrackToAlbum(trackId, albumId);
    }
    
    public boolean removeTrackFromAlbum(Track track, Album album) {
        return mAlbumDao.removeTrackFromAlbum(track.getId(), album.getId());
    }
    
    
    /**
     * @param t track which should be checked for related artist information.
     * @return the artist of the track
     */
    @Deprecated
    public Artist getArtist(Track t) {
        return this.mArtistDao.fetchArtist(this.mArtistDao.getArtistId(t));
    }

    public long addArtist(Artist artist) {
        return addArtistWithoutTransaction(artist);
    }
    
    /**
     * Inserts the artist and all of its tracks.
     * 
     * @param artist the artist to be added
     * @return 0 on success, -1 if an insert failed
     */
    public long addArtistWithoutTransaction(Artist artist) {
        long artistId = this.mArtistDao.insertArtist(artist);

        long retVal = 0;
        
        for (Track t : artist.getTracks()) {
            long trackId = mTrackDao.insertTrack(t);
            
            long artistTrackId = -1;
            // Links are only made with positive IDs. An artist ID of 0 leaves artistTrackId at -1,
            // so the method returns -1.
            if (artistId > 0 && trackId > 0) {
                artistTrackId = this.mArtistDao.addTrackToArtist(trackId, artistId);
            }

            // Breaking here leaves the artist and any tracks inserted so far in the database. An
            // artist without tracks returns 0 even if its own insert failed.
            if (trackId < 0 || artistId < 0 || artistTrackId < 0) {
                retVal = -1;
                break;
            }
        }

        return retVal;
    }
    
    public List<Artist> getAllArtistsList() {
        List<Artist> artistList = mArtistDao.fetchListOrderedByName();
        // This makes two extra queries per artist, so the cost grows with the number of artists.
        for (Artist artist : artistList) {
            artist.setTracks(mArtistDao.getTrackList(artist));
            artist.setAlbums(mArtistDao.getAlbumList(artist));
        }
        return artistList;
    }
    
    /**
     * Returns the number of Artists in the table
     * @return int number of artists
     */
    public int getArtistCount() {
        return this.mArtistDao.fetchArtistCount();
    }
    
    /**
     * Deletes the artist and all of its tracks.
     * 
     * @param artist the artist to be deleted
     * @return true if the artist was deleted and no track failed both removals
     */
    public boolean deleteArtist(Artist artist) {
        boolean result = mArtistDao.deleteArtist(artist.getId());
        
        if (result == true) {
            for (Track t : artist.getTracks()) {
                boolean trackRemoved = mArtistDao.removeTrackFromArtist(t);
                boolean deletedTrack = mTrackDao.deleteTrack(t.getId());
                // A track counts as failed only when both removals fail. The loop then stops, and
                // later tracks of the artist are left untouched.
                if (!trackRemoved && !deletedTrack) {
                    return false;                          
                }
            }
        }
        
        return result;
    }
    
    public Artist getArtist(Long id) {
        Artist artist = mArtistDao.fetchArtist(id);
        if (artist != null) {
            // Unlike getAllArtistsList, the tracks are loaded through the track dao here.
            artist.setTracks(mTrackDao.getTracksForArtist(artist, true));
            artist.setAlbums(mArtistDao.getAlbumList(artist));
        }
        return artist;
    }
    
    public boolean updateArtist(Artist artist) {
        return mArtistDao.updateArtist(artist);
    }
    
    public AlbumDao getAlbumDAO() {
        return mAlbumDao;
    }
    
    public ArtistDao getArtistDAO() {
        return mArtistDao;
    }
    
    public TrackDao getTrackDAO() {
        return mTrackDao;
    }

    public RingtoneDao getRingtoneDAO() {
        return mRingtoneDao;
    }
    
    public PlaylistDao getPlaylistDAO() {
        return mPlaylistDao;
    }
    
    public List<Playlist> getAllPlaylistsList() throws SQLException {
        return this.mPlaylistDao.fetchList();
    }
    
    public boolean updatePlaylist(Playlist playlist) {
        return mPlaylistDao.updatePlaylist(playlist);
    }
    
    /**
     * Deletes the playlist and removes its tracks from it.
     * 
     * @param playlist the playlist to be deleted
     * @return true if the playlist and all of its track relations were removed
     */
    @Deprecated
    public boolean deletePlaylist(Playlist playlist) {
        boolean result = mPlaylistDao.deletePlaylist(playlist.getId());
        
        if (result == true) {
            // Stops at the first relation that cannot be removed, although the playlist row is
            // already deleted.
            for (Track t : playlist.getTracks()) {
                if (!mPlaylistDao.removeTrackFromPlaylist(t.getId(), playlist.getId())) {
                    return false;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Synchronizes the tracks of the database with the media store.
     * 
     * @throws SQLException
     */
    public void sync() throws SQLException {
        Long start_timestamp = getSyncTimestamp();
        // Timestamps are stored in whole seconds, e.g. 12,345,678 ms becomes 12,345. This end
        // value is taken before any work, so changes made while the sync runs fall into the next
        // window.
        Long end_timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        boolean errorOccured = false;

        /* Add new Tracks */
        List<Track> newTracks = mSyncer.getNewSyncTracks(start_timestamp, end_timestamp);
        for (Track t : newTracks) {
            if (addTrackWithoutTransaction(t) == -1) {
                errorOccured = true;
            }
        }

        /* Update existing Tracks */
        List<Track> updatedTracks = mSyncer.getUpdatedSyncTracks(start_timestamp, end_timestamp);
        for (Track t : updatedTracks) {
            updateSyncTrack(t);
        }
        
        // delete all sideloaded tracks which are no longer in the media store
        List<Long> mediaStoreIds = mSyncer.getMediaStoreTrackIds();
        List<Long> sideLoadedTrackIds = mTrackDao.fetchSideLoadedTrackIdList();
        // This changes the list returned by the dao in place. It leaves only sideloaded IDs that
        // the media store no longer reports.
        sideLoadedTrackIds.removeAll(mediaStoreIds);
        
        Log.d(TAG, "number of tracks to delete: " + sideLoadedTrackIds.size());

        for(Long trackId : sideLoadedTrackIds) {
            // Sideloaded tracks are looked up by the "ANDROID" source and the media store ID as a
            // string.
            Track trackToDelete = mTrackDao.fetchTrackBySourceAndID("ANDROID", String.valueOf(trackId));
            deleteTrack(trackToDelete);
        }
        
        // The stored timestamp only advances when every new track was inserted, so a failed insert
        // makes the next sync query the same window again. Failed updates and deletes do not hold
        // it back.
        if (errorOccured == false) {
            /* Set new timestamp */
            if (getSyncTimestamp() < 0L) {
                Control c = new Control();
                c.setLastUpdate(end_timestamp);
                mControlDao.insertControl(c);
            } else {
                updateTimestamp(end_timestamp);
            }
        }
        
        // sync the downloaded media
        mSyncer.syncDownloadedMedia();
    }
    
    public Long getSyncTimestamp() {
        Control c = mControlDao.fetchControl();
        // -1 signals that no sync has been recorded yet. Callers compare against zero to detect
        // this.
        return (c != null) ? c.getLastUpdate() : Long.valueOf(-1);
    }

    /**
     * Requires an existing Control row. sync only calls this after getSyncTimestamp returned zero
     * or more.
     */
    private void updateTimestamp(Long timestamp) {
        Control c = mControlDao.fetchControl();
        c.setLastUpdate(timestamp);
        mControlDao.updateControl(c);
    }
    
}
