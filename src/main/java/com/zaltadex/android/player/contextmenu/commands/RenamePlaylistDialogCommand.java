/*
 * Shows a dialog for renaming a stored playlist, reusing the create-playlist layout with the
 * current name filled in. Pressing the button either reveals an error text when the field is
 * empty, or writes the new name onto the playlist object, saves it through the database adapter,
 * resets the playlists adapter and closes the dialog. Cancelling leaves the playlist untouched,
 * since the name is only written in the click handler.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltadex.android.player.adapters.PlaylistsAdapter;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Playlist;

public class RenamePlaylistDialogCommand implements Runnable{
    private final Context mContext;
    private final LwmMusicStoreApp mApplication;
    /**
     * Changed in place on confirm, so any holder of this same object sees the new name.
     */
    Playlist playlist;
    PlaylistsAdapter listToRefresh;

    public RenamePlaylistDialogCommand(Playlist playlist,
                             final Context context, LwmMusicStoreApp application, PlaylistsAdapter listToRefresh) {
        this.playlist = playlist;
        this.mApplication = application;
        this.mContext = context;
        this.listToRefresh = listToRefresh;
    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.player_create_playlist_dialog);
        dialog.setTitle(R.string.playlists_rename_playlist);
        EditText textName = (EditText)dialog.findViewById(R.id.playlist_text_name);
        textName.setText(playlist.getName());
        dialog.setCancelable(true);

        ImageButton btnPlaylistCreate = (ImageButton) dialog.findViewById(R.id.playlist_btn_create);

        btnPlaylistCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EditText textPlaylistName = (EditText)dialog.findViewById(R.id.playlist_text_name);
                // show an error if not set
                if (textPlaylistName.getText() == null || textPlaylistName.getText().toString().equals("")){
                    TextView textError = (TextView) dialog.findViewById(R.id.playlist_text_error);
                    textError.setVisibility(View.VISIBLE);
                }else{
                    // The name must be set on the object before updatePlaylist, which receives the
                    // whole playlist.
                    playlist.setName(textPlaylistName.getText().toString());
                    // update the playlist
                    mApplication.getMusicDatabaseAdapter().updatePlaylist(playlist);

                    // refresh the playlist ListView
                    listToRefresh.resetList();

                    dialog.dismiss();
                }
            }
        });
        // The click handler captures this dialog instance, so it reads and dismisses only the
        // dialog shown here.
        dialog.show();
    }
}
