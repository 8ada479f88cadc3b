/*
 * Asks the user to confirm, then deletes a playlist in three steps. It drops player playlists
 * whose id matches from the player's in-memory list, deletes the playlist through the music
 * database adapter, and resets the adapter so the shown list is rebuilt. Unlike the album and
 * track deletes, it builds its own AlertDialog rather than using an inherited confirmation.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zaltadex.android.player.adapters.PlaylistsAdapter;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Playlist;

/**
 * Delete the playlist from the player playlists and the database after confirmation
 *
 */
public class DeletePlaylistCommand implements Runnable {

    PlaylistsAdapter adapter;
    LwmMusicStoreApp mApplication;
    Playlist playlist;
    private final Context mContext;

    public DeletePlaylistCommand(Playlist playlist, final Context context, final LwmMusicStoreApp application,
            PlaylistsAdapter listToRefresh) {
        super();

        this.playlist = playlist;
        this.mApplication = application;
        this.mContext = context;
        this.adapter = listToRefresh;
    }

    @Override
    public void run() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The negative button does nothing, so choosing it, or cancelling, just closes the dialog
        // with nothing deleted.
        builder.setMessage(R.string.dialog_delete_playlist_confirmation_title)
        .setCancelable(true)
        .setPositiveButton(R.string.dialog_delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                deletePlaylist();
        }
        })
        .setNegativeButton(R.string.dialog_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
            }
        }).show();

    }

    private void deletePlaylist() {

        // Entries are matched by id, not by object, because the list holds PlayerPlaylist
        // instances while the command holds a Playlist.
        for (int i=0; i<mApplication.getLwmPlayer().getPlayerPlaylists().size(); i++) {
            if (playlist.getId() == ((PlayerPlaylist) mApplication.getLwmPlayer().getPlayerPlaylists().get(i)).getId()) {
                mApplication.getLwmPlayer().getPlayerPlaylists().remove(i);
            }
        }
        // The database delete runs whether or not a matching in-memory entry was found.
        mApplication.getMusicDatabaseAdapter().deletePlaylist(playlist);

        // The adapter list is reset rather than edited item by item, so it is rebuilt after the
        // delete.
        adapter.resetList();
    }

}
