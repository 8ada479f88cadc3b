/*
 * Shows a dialog that asks for a playlist name. When the create button is pressed with a non-empty
 * name, it builds a PlayerPlaylist over the application's music database adapter, registers it in
 * the player's playlist list and appends every track of the album. An empty name leaves the dialog
 * open and makes the error text visible instead.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Album;

/**
 *
 * Add an album to a new playlist
 *
 */
public class AddAlbumToNewPlaylistCommand implements Runnable {

    private final Context mContext;
    private final Album album;
    private final LwmMusicStoreApp mApplication;

    public AddAlbumToNewPlaylistCommand(Album album, final Context context, final LwmMusicStoreApp application) {
        super();

        this.album = album;
        this.mApplication = application;
        this.mContext = context;
    }

    @Override
    public void run() {
        // A new dialog is built on each run, so running the command twice opens two separate
        // dialogs.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.player_create_playlist_dialog);

        dialog.setTitle(R.string.playlists_create_playlist);
        dialog.setCancelable(true);

        ImageButton btnPlaylistCreate = (ImageButton) dialog.findViewById(R.id.playlist_btn_create);
        btnPlaylistCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                EditText textPlaylistName = (EditText) dialog.findViewById(R.id.playlist_text_name);
                // The check only rejects an empty field; a name made of spaces is accepted as it
                // is.
                if (textPlaylistName.getText() != null && !textPlaylistName.getText().toString().equals("")) {
                    PlayerPlaylist newPlaylist = new PlayerPlaylist(mApplication.getMusicDatabaseAdapter(),
                            textPlaylistName.getText().toString());
                    // The playlist joins the player's list before the album tracks are added, so
                    // the tracks go into the same object the list holds.
                    mApplication.getLwmPlayer().getPlayerPlaylists().add(newPlaylist);
                    newPlaylist.addSongs(album.getTracks());

                    // The dialog closes only on success; on an empty name it stays open so the
                    // user can type one.
                    dialog.dismiss();
                } else {
                    TextView textViewError = (TextView) dialog.findViewById(R.id.playlist_text_error);
                    textViewError.setVisibility(View.VISIBLE);
                }

            }

        });
        dialog.show();
    }
}
