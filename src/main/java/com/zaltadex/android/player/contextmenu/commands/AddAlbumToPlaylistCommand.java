/*
 * Appends the tracks of the given album to an existing player playlist when run, with no dialog or
 * confirmation.
 */
package com.zaltadex.android.player.contextmenu.commands;

import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.database.dto.Album;

/**
 *
 * Add an album to a playlist
 *
 */
public class AddAlbumToPlaylistCommand implements Runnable {

    Album album;
    PlayerPlaylist playlist;

    public AddAlbumToPlaylistCommand(Album album, PlayerPlaylist playlist) {
        super();

        this.playlist = playlist;
        this.album = album;
    }

    @Override
    public void run() {
        // Each run calls addSongs again with the same album tracks.
        playlist.addSongs(album.getTracks());
    }

}
