package com.zaltadex.android.player.contextmenu.commands;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Play the passed track List, starting from the selected track
 *
 */
public class PlayTrackListCommand extends PlayerCommand {

    List<Track> trackList;
    private final int position;

    /**
     * @param trackList the list of tracks to play
     * @param position  the position at which to start
     */
    public PlayTrackListCommand(final List<Track> trackList, final LwmMusicStoreApp application,
            PlayerServiceMediator playerServiceMediator, final int position) {
        super(application, playerServiceMediator);

        // Copied so later changes to the caller's list do not change what gets played.
        this.trackList = new ArrayList<Track>(trackList);

        // Index, into the copied list, of the track to start from.
        this.position = position;
    }

    @Override
    public void run() {
        getPlayerServiceMediator().playSongsAt(trackList, position);

        startPlayer();
    }

}
