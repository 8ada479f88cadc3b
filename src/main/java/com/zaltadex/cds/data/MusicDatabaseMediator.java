package com.zaltadex.cds.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.catalog.client2.GetAlbumRequest;
import com.zaltadex.catalog.client2.GetArtistRequest;
import com.zaltadex.catalog.client2.GetPlaylistRequest;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.ArtistDao;
import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.RingtoneDao;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class mediates between the LWM player's music library and the persistence mechanism.
 * 
 */
public class MusicDatabaseMediator {
    private static final String sTag = LogHelper.getLogTag(MusicDatabaseMediator.class);
    private final LwmMusicStoreApp mApplication;
    private final LwmDatabaseAdapter mAdapter;

    public MusicDatabaseMediator(LwmMusicStoreApp application) {
        mApplication = application;
        mAdapter = mApplication.getMusicDatabaseAdapter();
    }

    /**
     * insert DTO to display in an internal database. return DB ID for future if needed.
     * 
     * @param ringtone the ringtone to store
     * @return the DB ID of the stored ringtone, or -1 on failure
     */
    public long storeRingtone(Ringtone ringtone) {
        // The ringtone row is written first because its DB ID is needed for the artist join. A -1
        // from the DAO means the insert failed, and nothing else is written.
        long ringtoneDBId = mAdapter.getRingtoneDAO().insertRingtone(ringtone);
        if (ringtoneDBId == -1) {
            return ringtoneDBId;// there was some issue...
        }

        String artistName = ringtone.getPrimaryArtistName();
        String artistID = ringtone.getPrimaryArtistId();
        // get or create the artist from the database
        Artist artist = mAdapter.getArtistDAO().getArtistOrCreate(artistName, artistID, "LWM");
        if (artist == null) {
            Log.w(sTag, "Error finding or creating artist");
            return -1;// there was some issue...
        }

        // then add the track to the joining table
        mAdapter.getArtistDAO().addRingtoneToArtist(ringtoneDBId, artist.getId());
        // complete the artist DB info
        if (ringtone.getPrimaryArtistId() != null)
            completeArtist(ringtone.getPrimaryArtistId(), artist);
        return ringtoneDBId;
    }

    /**
     * Deletes the given artist from the internal database.
     * 
     * @param artist to delete
     * @param c unused
     * @return whether or not the artist has been deleted.
     */
    public boolean deleteArtist(Artist artist, Context c) {
        Log.d(sTag, "Deleting artist id: " + artist.getId()); //$NON-NLS-1$        

        ArtistDao artistDAO = mAdapter.getArtistDAO();
        return artistDAO.deleteArtist(artist.getId());
    }

    /**
     * the ringtone should have android media store URI id defined to delete it from the media store.
     * 
     * @param ringtone to delete
     * @param c used to access media store
     * @return boolean providing whether or not the delete has been success and path cant be recreated.
     */
    public boolean deleteRingtone(Ringtone ringtone, Context c) {
        Log.d(sTag, "Deleting ringtone id: " + ringtone.getId()); //$NON-NLS-1$

        RingtoneDao ringtoneDAO = mAdapter.getRingtoneDAO();

        // Order is database row, then media store row, then file. A false return can come after
        // the database row is already gone.
        boolean deleted = ringtoneDAO.deleteRingtone(ringtone.getId());

        if (deleted) {
            // Fewer than one affected row means the media store had no entry at this URI, so the
            // file is left untouched.
            int rows = c.getContentResolver().delete(ringtone.getAndroidMediaURI(), null, null);
            if (rows < 1)
                return false;// issue deleting the row from media store.

            File toDelete = new File(ringtone.getFileLocation());
            // A file that is already missing counts as deleted. Only then is the ringtone dropped
            // from the in-memory library, by source ID.
            if (!toDelete.exists() || toDelete.delete()) {
                Log.d(sTag, "Deleted ringtone id: " + ringtone.getId() + " successfully."); //$NON-NLS-1$ 
                mApplication.getLibrary().remove(ringtone.getSourceId());
                return true;
            }
            // The file exists but could not be deleted, so it is re-registered in the media store
            // to keep it visible, and the method still returns false.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, ringtone.getFileLocation());
            values.put(MediaStore.MediaColumns.TITLE, ringtone.getTitle());
            // The MIME type is always "audio/mp3" whatever the file is. The flags below mark it as
            // ringtone, notification and alarm, but not music.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, toDelete.length());
            values.put(MediaStore.Audio.ArtistColumns.ARTIST, ringtone.getPrimaryArtistName());
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            // The content URI is picked from the file's path, so internal and external storage map
            // to different tables.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(toDelete.getAbsolutePath());
            Uri newUri = c.getContentResolver().insert(uri, values);
            Log.d(sTag, String.format("Ringtone media URI: '%s'.", String.valueOf(newUri)));        
            // update store record URI to point to new media store                  
            ringtone.setAndroidMediaURI(newUri);
            ringtoneDAO.updateRingtone(ringtone);
        }

        return false;// something wrong, could not remove or recreate a file
    }
    /**
     * Method for augmenting that data for the given artist through a catalog lookup
     * 
     * @param primaryArtistID The PK of the artist model
     * @param artist The artist to amend
     */
    protected void completeArtist(String primaryArtistID, final Artist artist) {
        // An empty image string counts the same as null. Only artists without an image trigger a
        // catalog lookup.
        if (artist.getTrustedImage() == null || artist.getTrustedImage().equals("")) {
            // Long.valueOf throws NumberFormatException if the artist ID is not numeric.
            GetArtistRequest request = GetArtistRequest.request().config(Configuration.getCatalogConfig()).artistID(Long.valueOf(primaryArtistID)).imageWidth(100).build();
            CatalogRequestTask<ArtistDTO> artistTask = new CatalogRequestTask<ArtistDTO>(request, new SimpleCatalogResponseListener<ArtistDTO>() {
                @Override
                public void onSuccess(ArtistDTO result) {
                    // This runs later on the catalog callback. Exceptions are caught here so a
                    // failed update is only logged.
                    try {
                        artist.setTrustedImage(result.getImageURL());
                        artist.setBio(result.getBio());
                        mAdapter.updateArtist(artist);
                    } catch (Exception e) {
                        Log.w(sTag, "Error attempting to update artist", e);
                    }
                }
            });
            artistTask.execute();
        }
    }

    /**
     * Method used for saving downloaded tracks
     * @param downloadRecord the record associated with the downloaded track
     * @param localPath the local URI of the downloaded track
     */
    public void saveDownloadedTrackToPlayerDB(DownloadRecord downloadRecord, String localPath) {
        Log.d(sTag, "saveDownloadedTrackToPlayerDB(DownloadRecord, String)");
    	
    	// The record's content DTO is assumed to be a TrackDTO. Any other type fails this cast.
    	final TrackDTO trackDto = (TrackDTO) downloadRecord.getContentDTO();

    	// An existing "LWM" track with the same catalog ID is reused, so a re-download updates
    	// that row instead of adding a duplicate.
    	Track temp = mAdapter.getTrackDAO().fetchTrackBySourceAndID("LWM", trackDto.getID());
    	if (temp==null)
    		temp = new Track();
    	
		Track track = temp;
		
		// The DRM key is set only for rentals. Any other action type keeps whatever key the reused
		// track already had.
		if (downloadRecord.getActionType()==DownloadRecord.ActionType.RENTAL) {
			Log.d(sTag, "setting rental key");
			track.setKey(downloadRecord.getDRMKey());
		}
		saveDownloadedTrackToPlayerDB(track, trackDto, localPath);
    	
    }

	/**
	 * Every catalog field is overwritten on each save, and play count, favourite and last-played
	 * are reset, even for a track already stored.
	 */
	private void saveDownloadedTrackToPlayerDB(final Track track, final TrackDTO trackDto, final String localPath) {
    	Log.d(sTag, "saveDownloadedTrackToPlayerDB(Track, TrackDTO, String)");
    	// resave the track for proper key info
    	// create the track & set it's id
        track.setItemId(trackDto.getID());
        track.setSource("LWM");
        track.setSourceId(trackDto.getID());
        track.setTitle(trackDto.getTrackName());
        track.setPrimaryArtistId(String.valueOf(trackDto.getPrimaryArtistID()));
        track.setPrimaryArtistName(trackDto.getPrimaryArtistName());
        track.setDuration(trackDto.getDurationInSeconds());
        track.setTrackNumber(trackDto.getTrackNumber());
        track.setAlbumId(String.valueOf(trackDto.getAlbumID()));
        track.setAlbumName(trackDto.getAlbumName());
        track.setFileLocation(localPath);
        track.setPlayCount(0);
        track.setPlayCountUpdate(0);
        track.setLastPlayed(GregorianCalendar.getInstance().getTime());
        track.setFavorite(false);
        track.setImageURL(trackDto.getImageURL());
        // Position falls back to 1 when the catalog gives no track number.
        track.setPosition(trackDto.getTrackNumber() == null ? 1 : trackDto.getTrackNumber());

        // A null ID means the track is not stored yet. The insert's returned ID is kept so the
        // album, artist and playlist links below can use it.
        if (track.getId() == null) {
            track.setId(mAdapter.getTrackDAO().insertTrack(track));
        }
        else{
        	mAdapter.getTrackDAO().updateTrack(track);
        }
        final Album album = mAdapter.getAlbum(track);
        // Existing album art is never overwritten. The track's image only fills an empty slot.
        if ((album.getAlbumArt() == null || album.getAlbumArt().equals("")) && track.getAlbumId() != null) {
            album.setAlbumArt(trackDto.getImageURL());
        }
        if ((album.getHighResAlbumArt() == null || album.getHighResAlbumArt().equals("")) && track.getAlbumId() != null) {
            // make a request for a higher resolution image
            GetAlbumRequest request = GetAlbumRequest.request().config(Configuration.getCatalogConfig()).itemID(track.getAlbumId()).imageWidth(480).build();

            CatalogRequestTask<AlbumDTO> task = new CatalogRequestTask<AlbumDTO>(request, new SimpleCatalogResponseListener<AlbumDTO>() {
                @Override
                public void onSuccess(AlbumDTO albumDto) {
                    album.setHighResAlbumArt(albumDto.getImageURL());
                    album.setReleaseDate(albumDto.getReleaseDate());
                    album.setTrackCount(albumDto.getTrackCount());
                    // pre-cache the high resolution image permanently
                    mApplication.getImageDownloader().download(albumDto.getImageURL(), null, ImageDownloader.CachingType.PERMANENT);
                    mAdapter.updateAlbum(album);
                }

                @Override
                public void onException(Class<?> caller, Exception e) {
                    Log.e(sTag, "Unable to get the album with id " + track.getAlbumId());
                    super.onException(caller, e);
                }
            });
            // if we're here, we should also fill up the album details
            task.execute();
        }
        final Artist artist = mAdapter.getArtist(track);
        // Same pattern as for albums: the lookup runs only when the artist has no image and the
        // track names a primary artist.
        if ((artist.getTrustedImage() == null || artist.getTrustedImage().equals("")) && track.getPrimaryArtistId() != null) {
            GetArtistRequest request = GetArtistRequest.request().config(Configuration.getCatalogConfig()).artistID(Long.valueOf(track.getPrimaryArtistId())).imageWidth(100).build();
            CatalogRequestTask<ArtistDTO> task = new CatalogRequestTask<ArtistDTO>(request, new SimpleCatalogResponseListener<ArtistDTO>() {
                @Override
                public void onSuccess(ArtistDTO artistDTO) {
                    artist.setTrustedImage(artistDTO.getImageURL());
                    artist.setBio(artistDTO.getBio());
                    mAdapter.updateArtist(artist);
                }

                @Override
                public void onException(Class<?> caller, Exception e) {
                    Log.e(sTag, "Error attempting to update artist.");
                    super.onException(caller, e);
                };
            });
            // grab the bio and details for the artist (some of this could be cached...
            task.execute();
        }
        // The track joins the recent playlist only after its DB ID has been assigned above.
        mApplication.getLwmPlayer().getPlaylistRecent().addSong(track);
	}
    
    /**
     * Method used for saving downloaded albums
     * 
     * @param downloadRecord the record associated with the downloaded album
     */
    public void saveDownloadedAlbumToPlayerDB(final DownloadRecord downloadRecord) {
        // Without a DTO on the record, the album is fetched by item ID and saved in the callback.
        // Otherwise it is saved at once on this thread.
        final AlbumDTO albumDto = (AlbumDTO) downloadRecord.getContentDTO();
        if (albumDto == null) {
            GetAlbumRequest request = GetAlbumRequest.request().config(Configuration.getCatalogConfig()).itemID(downloadRecord.getContentItem().getItemID()).imageWidth(480).build();        	
            SimpleCatalogResponseListener<AlbumDTO> listener = new SimpleCatalogResponseListener<AlbumDTO>(){

				@Override
				public void onSuccess(AlbumDTO result) {
					saveDownloadedAlbumToPlayerDB(downloadRecord, result);
				}
            	
            };
            CatalogRequestTask<AlbumDTO> catalogTask = new CatalogRequestTask<AlbumDTO>(request, listener);
            catalogTask.execute();
        } else {
        	saveDownloadedAlbumToPlayerDB(downloadRecord, albumDto);
        }
    }

    /**
     * Method used for saving downloaded albums
     * @param downloadRecord the record associated with the downloaded album
     * @param albumDto the album details
     */
	private synchronized void saveDownloadedAlbumToPlayerDB(
			final DownloadRecord downloadRecord, final AlbumDTO albumDto) {
		// The album is looked up by the record's item ID. Art already set is kept, and all other
		// fields are overwritten from the DTO.
		Album album = mAdapter.getAlbumBySourceId(downloadRecord.getContentItem().getItemID());
		if (album == null)
			album = new Album();
		if (album.getAlbumArt() == null || album.getAlbumArt().equals(""))
			album.setAlbumArt(albumDto.getImageURL());

		album.setPrimaryArtistId(String.valueOf(albumDto.getPrimaryArtistID()));
		album.setPrimaryArtistName(albumDto.getPrimaryArtistName());
		album.setReleaseDate(albumDto.getReleaseDate());
		album.setSource("LWM");
		album.setSourceId(albumDto.getID());
		album.setTitle(albumDto.getAlbumName());
		album.setTrackCount(albumDto.getTrackCount());
		if (album.getHighResAlbumArt() == null || album.getHighResAlbumArt().equals(""))
			album.setHighResAlbumArt(albumDto.getImageURL());

		// insert or update album into albums table
		if (album.getId() != null && album.getId() > 0)
			mAdapter.updateAlbum(album);
		else
			album.setId(mAdapter.addAlbum(album));

		// add to album/track joining table, replacing the current tracks when the count differs
		List<DownloadRecord> components = downloadRecord.getComponents(mApplication);
		// Track links are rebuilt only when the count differs. Same count with different tracks
		// leaves the links unchanged.
		if (album.getTracks().size() != components.size()) {
			for (Track track : album.getTracks()) {
				mAdapter.removeTrackFromAlbum(track, album);
			}
			for (DownloadRecord tdr : components) {
				// Components whose track has not been downloaded yet are skipped and not linked.
				Track temp = mApplication.getDownloadedTrackByItemID(tdr.getContentItem().getItemID());
				if (temp != null)
					mAdapter.addTrackToAlbum(temp.getId(), album.getId());
			}
		}		
	}

    /**
     * Method used for saving downloaded playlists
     * @param downloadRecord the record associated with the downloaded playlist
     */
    public void saveDownloadedPlaylistToPlayerDB(final DownloadRecord downloadRecord) {
        final PlaylistDTO playlistDto = (PlaylistDTO) downloadRecord.getContentDTO();
        if (playlistDto == null) {
            GetPlaylistRequest request = GetPlaylistRequest.request()
    				.config(Configuration.getCatalogConfig())
    				.itemID(downloadRecord.getContentItem().getItemID())
    				.imageWidth(480).build();        	
            SimpleCatalogResponseListener<PlaylistDTO> listener = new SimpleCatalogResponseListener<PlaylistDTO>(){

				@Override
				public void onSuccess(PlaylistDTO result) {
					saveDownloadedPlaylistToPlayerDB(downloadRecord, result);
				}
            	
            };
            CatalogRequestTask<PlaylistDTO> catalogTask = new CatalogRequestTask<PlaylistDTO>(request, listener);
            catalogTask.execute();
        } else {
        	saveDownloadedPlaylistToPlayerDB(downloadRecord, playlistDto);
        }
    }

    /**
     * Method used for saving downloaded playlists
     * @param downloadRecord the record associated with the downloaded playlist
     * @param playlistDto the playlist details
     */
	private synchronized void saveDownloadedPlaylistToPlayerDB(
			final DownloadRecord downloadRecord, final PlaylistDTO playlistDto) {
		
		// A new USER playlist is created on every call, so saving the same record twice gives two
		// playlists.
		Playlist playlist = new Playlist();
		playlist.setName(playlistDto.getPlaylistName());
		playlist.setType(Playlist.Type.USER);
		
		mAdapter.getPlaylistDAO().insertPlaylist(playlist);
		PlayerPlaylist ppl = new PlayerPlaylist(mAdapter, playlist);
		mApplication.getLwmPlayer().getPlayerPlaylists().add(ppl);
		List<DownloadRecord> components = downloadRecord.getComponents(mApplication);
		// Songs are added in component order. Components with no downloaded track are skipped.
		for (DownloadRecord tdr : components) {
			Track temp = mApplication.getDownloadedTrackByItemID(tdr.getContentItem().getItemID());
			if (temp != null) {
				ppl.addSong(temp);
			}
		}		
	}

}
