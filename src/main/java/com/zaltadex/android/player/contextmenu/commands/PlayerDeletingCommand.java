/*
 * Deletes tracks and whole albums from each place the app keeps them: the player's playlists, the
 * library, the database and the application. Before anything is removed, deleteTrack asks the
 * player service to skip ahead when the track is the current song of the play queue. deleteAlbum
 * runs deleteTrack for each album track and then removes the album from the library by its source
 * id. Subclasses supply getTag for log output.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.util.Log;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.android.player.models.Playqueue;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;

import java.sql.SQLException;
import java.util.List;

public abstract class PlayerDeletingCommand extends PlayerCommand {

    public PlayerDeletingCommand(LwmMusicStoreApp application, PlayerServiceMediator adminMediator) {
        super(application, adminMediator);
    }

    /**
     * Removals run in order: playlists, library, database, application. If the database delete
     * throws SQLException, the playlist and library removals made before it stay in place.
     */
    protected void deleteTrack(Track track) throws SQLException {

        // The skip comes first so the track is no longer current when it leaves the playlists.
        if (isPlaying(track)) {
            getPlayerServiceMediator().next();
        }

        // remove the track from every player playlist, then from the library and the database
        List<PlayerPlaylist> playlists = getApplication().getLwmPlayer().getPlayerPlaylists();
        for (PlayerPlaylist playlist : playlists) {
            playlist.removeSong(track);
        }

        getApplication().getLibrary().remove(track.getItemId());
        // Delete the track from the database
        getApplication().getMusicDatabaseAdapter().deleteTrack(track);
        getApplication().deleteTrack(track);
    }

    // check if the track is the one currently playing in the playqueue
    private boolean isPlaying(Track track) {

        Log.d(getTag(), "Checking is playing.");

        boolean result = false;
        LwmMusicStoreApp mApplication = getApplication();
        LwmPlayer player = mApplication.getLwmPlayer();
        if (player != null) {
            Playqueue playqueue = player.getPlayqueue();
            if (playqueue != null) {
                Track currentSong = playqueue.getCurrentSong();
                if (currentSong != null) {
                    Log.d(getTag(), String.format("playing track is %d, %s, (\"%s\") deleting %d, %s, (\"%s\").", currentSong.getId(), currentSong.getSourceId(), currentSong.getTitle(), track.getId(), track.getSourceId(), track.getTitle()));
                    if (track.getId().equals(currentSong.getId())) {
                        result = true;
                    }
                } else {
                    Log.d(getTag(), "playing track is null.");
                }
            } else {
                Log.d(getTag(), "queue is null.");
            }
        } else {
            Log.d(getTag(), "player is null.");
        }

        return result;
    }

    /**
     * Each track goes through the full deleteTrack path, so the playing check and the skip can
     * happen for any track of the album.
     */
    protected void deleteAlbum(Album album) throws SQLException {
        for (Track track : album.getTracks()){
            deleteTrack(track);
        }

        // clear the tracks, then remove the album if none are left
        album.setTracks(null);

        if (album != null && album.getTracks() != null && album.getTracks().size() == 0 ) {
            getApplication().getMusicDatabaseAdapter().deleteAlbum(album);
        }

        // delete from library
        getApplication().getLibrary().remove(album.getSourceId());
    }

    /**
     * Used as the log tag for every message in isPlaying.
     */
    protected abstract String getTag();
}
