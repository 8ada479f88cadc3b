/*
 * Plays a single track through the player service mediator and then calls the inherited
 * startPlayer; the track is fixed at construction.
 */
package com.zaltadex.android.player.contextmenu.commands;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;

/**
 *
 * Play the selected track
 *
 */
public class PlayTrackCommand extends PlayerCommand {

    Track track;
    public PlayTrackCommand(Track track, LwmMusicStoreApp application, PlayerServiceMediator playerServiceMediator) {
        super(application, playerServiceMediator);

        this.track = track;
    }

    @Override
    public void run() {
        getPlayerServiceMediator().playSong(track);

        startPlayer();

    }

}
