/*
 * Removes the song at one index from a player playlist and then refreshes the adapter that shows
 * that list.
 */
package com.zaltadex.android.player.contextmenu.commands;

import com.zaltadex.android.player.adapters.SongsAdapter;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.player.PlayerServiceMediator;

public class RemoveTrackFromPlaylistCommand extends PlayerCommand {

    private final PlayerPlaylist playerPlaylist;
    private final SongsAdapter listToRefresh;
    /**
     * The index is fixed at construction. If the playlist changes before run, it can point at a
     * different song.
     */
    private final int position;

	public RemoveTrackFromPlaylistCommand(int position,
										  PlayerPlaylist playerPlaylist,
                                          LwmMusicStoreApp application,
                                          PlayerServiceMediator playerServiceMediator, SongsAdapter listToRefresh) {
        super(application, playerServiceMediator);
        this.position = position;
        this.playerPlaylist = playerPlaylist;
        this.listToRefresh = listToRefresh;
	}

    @Override
    public void run() {
        playerPlaylist.removeSongAt(position);
        // The adapter is reset before notifyDataSetChanged so that the redraw reflects the
        // playlist after the removal.
        listToRefresh.resetList();
        listToRefresh.notifyDataSetChanged();
    }
}
