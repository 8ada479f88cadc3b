/*
 * Plays the tracks of an album through the player service mediator, then calls the inherited
 * startPlayer.
 */
package com.zaltadex.android.player.contextmenu.commands;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.database.dto.Album;
import com.zaltadex.player.PlayerServiceMediator;

/**
 *
 * Play the selected album
 *
 */
public class PlayAlbumCommand extends PlayerCommand {

    Album album;

    public PlayAlbumCommand(final Album album, final LwmMusicStoreApp application,
            PlayerServiceMediator playerServiceMediator) {
        super(application, playerServiceMediator);

        this.album = album;
    }

    @Override
    public void run() {
        getPlayerServiceMediator().playSongs(album.getTracks());

        startPlayer();
    }

}
