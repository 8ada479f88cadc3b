package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.adapters.ArtistsAdapter;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.player.PlayerServiceMediator;

import java.sql.SQLException;

/**
 * Delete all albums of the artist after confirmation and remove the artist from the list
 *
 */
public class DeleteArtistCommand extends PlayerDeletingCommand {
    private final static String sTag = LogHelper.getLogTag(DeleteArtistCommand.class);

    private final ArtistsAdapter adapter;
    Artist artist;
    private final Context context;

    public DeleteArtistCommand(Artist artist, Context context, ArtistsAdapter mAdapter,
            LwmMusicStoreApp application, PlayerServiceMediator playerServiceMediator) {
        super(application, playerServiceMediator);

        this.artist = artist;
        this.context = context;
        this.adapter = mAdapter;
    }

    @Override
    public void run() {
        // Nothing is deleted here; deletion waits for confirmation.
        askForConfirmation(context, R.string.dialog_delete_artist_confirmation_title);
    }

    @Override
    public void performActionsWhenConfirmed() {
        deleteArtist();
    }

    /**
     * Albums are deleted one by one; an SQLException stops the loop, so later albums are kept and
     * the artist stays in the list.
     */
    private void deleteArtist() {
        try {
            for (Album album: artist.getAlbums()) {
                deleteAlbum(album);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        adapter.remove(artist);
        // Tells the list view to redraw without the removed artist.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTag() {
        return sTag;
    }
}
