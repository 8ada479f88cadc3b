/*
 * Lets the user name a new playlist in a dialog and puts one track in it, while managing the soft
 * keyboard around the dialog. run builds and shows the dialog, then sends a message to its
 * handler. When that message is handled, the name field is made focusable, focused, and the
 * keyboard is forced open. Both a successful create and a cancel hide the keyboard again. A valid
 * name creates and registers the playlist before the track is added, while an empty name shows the
 * error view.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Track;

import java.lang.ref.WeakReference;

/**
 *
 * Add a track to a new playlist
 *
 */
public class AddTrackToNewPlaylistCommand implements Runnable {

    /**
     * Message code checked by DialogHandler; messages with any other what value are ignored.
     */
    private final static int PLAYLIST_DIALOG_SHOWED = 4097;

    /**
     * Held as a field because the click listener, the cancel listener and the handler all need the
     * same EditText.
     */
    private EditText mTextPlaylistName;
    private final Context mContext;
    private final Track track;
    private final LwmMusicStoreApp mApplication;
    /**
     * Built with the command, so with the no-argument Handler constructor its messages run on the
     * Looper of the thread that constructed the command.
     */
    private final Handler mDialogHandler = new DialogHandler(this);

    public AddTrackToNewPlaylistCommand(Track track, final Context context, final LwmMusicStoreApp application) {
        super();

        this.track = track;
        this.mApplication = application;
        this.mContext = context;
    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.player_create_playlist_dialog);
        dialog.setTitle(R.string.playlists_create_playlist);
        dialog.setCancelable(true);

        ImageButton btnPlaylistCreate = (ImageButton) dialog.findViewById(R.id.playlist_btn_create);
        // Looked up before the listeners are set and before the handler message is sent, so all of
        // them see a non-null field.
        mTextPlaylistName = (EditText) dialog.findViewById(R.id.playlist_text_name);
        btnPlaylistCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (mTextPlaylistName.getText() != null && !mTextPlaylistName.getText().toString().equals("")) {
                    PlayerPlaylist newPlaylist = new PlayerPlaylist(mApplication.getMusicDatabaseAdapter(),
                            mTextPlaylistName.getText().toString());
                    mApplication.getLwmPlayer().getPlayerPlaylists().add(newPlaylist);
                    newPlaylist.addSong(track);

                    // Closes the keyboard that setEditTextFocus opened, using the field's window
                    // token while the dialog is still showing.
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTextPlaylistName.getWindowToken(), 0);

                    dialog.dismiss();
                } else {
                    TextView textViewError = (TextView) dialog.findViewById(R.id.playlist_text_error);
                    textViewError.setVisibility(View.VISIBLE);
                }

            }

        });

        // Cancelling does not pass through the create button, so the keyboard is hidden here as
        // well.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTextPlaylistName.getWindowToken(), 0);
            }
        });
        dialog.show();
        // Focus is requested through the handler rather than directly, so it happens after show()
        // returns and the dialog's views are attached.
        mDialogHandler.sendEmptyMessage(PLAYLIST_DIALOG_SHOWED);
    }

    /**
     * The focus flags are set for either value of isFocused, but focus and the keyboard are
     * requested only when it is true; a null editText does nothing. The keyboard is shown for
     * mTextPlaylistName, which is the field the only caller passes.
     */
    private void setEditTextFocus(final EditText editText, final boolean isFocused) {

        if (editText != null) {
            editText.setCursorVisible(isFocused);
            editText.setFocusable(isFocused);
            editText.setFocusableInTouchMode(isFocused);

           if (isFocused) {
               editText.requestFocusFromTouch();
              editText.requestFocus();
              InputMethodManager inputMethodManager =
                (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
              inputMethodManager.showSoftInput(mTextPlaylistName, InputMethodManager.SHOW_FORCED);
           }
        }
    }

    /**
     * Static with a weak reference, so a pending message does not keep the command strongly
     * reachable.
     */
    static class DialogHandler extends Handler {

        WeakReference<AddTrackToNewPlaylistCommand> weakCommand;

        DialogHandler(AddTrackToNewPlaylistCommand command) {
            weakCommand = new WeakReference<AddTrackToNewPlaylistCommand>(command);
        }

        @Override
        public void handleMessage(final Message msg) {
            AddTrackToNewPlaylistCommand command = weakCommand.get();
            if (msg.what == PLAYLIST_DIALOG_SHOWED) {
                command.setEditTextFocus(command.mTextPlaylistName, true);
            }
        }
    }
}
