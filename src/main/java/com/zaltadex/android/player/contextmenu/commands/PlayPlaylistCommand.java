/*
 * Plays a playlist, or shows a short toast when its track list is null or empty. If it is not the
 * playlist held by the play queue, the mediator is given the playlist to play. If it is that same
 * object, play() is called instead. startPlayer follows in both cases.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;
import android.widget.Toast;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.player.PlayerServiceMediator;

/**
 *
 * Play the selected playlist
 *
 */
public class PlayPlaylistCommand extends PlayerCommand {

    private final Context mContext;
    private final Playlist playlist;

    public PlayPlaylistCommand(final Playlist playlist, final Context context, final LwmMusicStoreApp application,
            PlayerServiceMediator playerServiceMediator) {
        super(application, playerServiceMediator);
        this.playlist = playlist;
        this.mContext = context;
    }

    @Override
    public void run() {
        if (playlist.getTracks() == null || playlist.getTracks().isEmpty()) {
            Toast.makeText(mContext, R.string.playlists_empty, Toast.LENGTH_SHORT).show();
        } else {
            // This compares references, so an equal but separate Playlist object counts as
            // different and goes through playPlaylist.
            if (playlist != getApplication().getLwmPlayer().getPlayqueue().getPlaylist()) {
                getPlayerServiceMediator().playPlaylist(playlist);
            } else {
                getPlayerServiceMediator().play();
            }
            startPlayer();
        }
    }

}
