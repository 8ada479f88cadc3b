/*
 * Adds one track to an existing player playlist when run, with no dialog; the track and playlist
 * are fixed at construction.
 */
package com.zaltadex.android.player.contextmenu.commands;

import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.database.dto.Track;

/**
 *
 * Add a track to an existing playlist
 *
 */
public class AddTrackToPlaylistCommand implements Runnable {

    PlayerPlaylist playlist;
    Track track;

    public AddTrackToPlaylistCommand(final Track track, final PlayerPlaylist playlist) {
        super();

        this.playlist = playlist;
        this.track = track;
    }

    @Override
    public void run() {

        playlist.addSong(track);

    }

}
