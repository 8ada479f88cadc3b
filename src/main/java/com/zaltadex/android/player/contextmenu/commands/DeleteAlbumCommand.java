/*
 * Deletes an album after the user confirms. run asks the inherited askForConfirmation to show the
 * album confirmation title, and performActionsWhenConfirmed is the hook that carries out the
 * delete. The album is removed through the inherited deleteAlbum(Album), then taken out of the
 * albums adapter, which is told to redraw.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.adapters.AlbumsAdapter;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Album;
import com.zaltadex.player.PlayerServiceMediator;

import java.sql.SQLException;

/**
 * Delete the album after confirmation and remove it from the list
 *
 */
public class DeleteAlbumCommand extends PlayerDeletingCommand {

    private final static String sTag = LogHelper.getLogTag(DeleteAlbumCommand.class);
    Album album;
    private final Context mContext;
    AlbumsAdapter adapter;

    public DeleteAlbumCommand(final Album album, final Context context, final LwmMusicStoreApp application,
            final PlayerServiceMediator playerServiceMediator, AlbumsAdapter listToRefresh) {
        super(application, playerServiceMediator);

        this.album = album;
        this.mContext = context;
        this.adapter = listToRefresh;
    }

    @Override
    public void run() {
        askForConfirmation(mContext, R.string.dialog_delete_album_confirmation_title);
    }

    @Override
    public void performActionsWhenConfirmed() {
        deleteAlbum();
    }

    private void deleteAlbum() {
        try {
            // If this throws SQLException, the adapter lines below are skipped, so the album stays
            // in the list and the exception is only printed.
            deleteAlbum(album);

            adapter.remove(album);

            adapter.notifyDataSetChanged();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTag() {
        return sTag;
    }

}
