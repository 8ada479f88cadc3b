/*
 * Deletes one track after the user confirms. run shows the inherited confirmation with the track
 * title string, and the confirmed hook calls the inherited deleteTrack(Track). On success, it
 * removes the track from the songs adapter and refreshes the list.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.adapters.SongsAdapter;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;

import java.sql.SQLException;

/**
 * Delete the track after confirmation and remove it from the list
 *
 */
public class DeleteTrackCommand extends PlayerDeletingCommand {

    private final static String sTag = LogHelper.getLogTag(DeleteTrackCommand.class);
    Track track;
    private final Context mContext;
    SongsAdapter adapter;


    public DeleteTrackCommand(final Track track, final Context context, final LwmMusicStoreApp application,
            final PlayerServiceMediator playerServiceMediator, SongsAdapter listToRefresh) {
        super(application, playerServiceMediator);

        this.track = track;
        this.mContext = context;
        this.adapter = listToRefresh;
    }

    @Override
    public void run() {
        askForConfirmation(mContext, R.string.dialog_delete_track_confirmation_title);
    }

    @Override
    public void performActionsWhenConfirmed() {
        deleteTrack();
    }

    /**
     * The track is removed from the list only when the database delete succeeds; an exception
     * is only printed.
     */
    private void deleteTrack() {
        try {
            // The Track argument selects the inherited deleteTrack(Track), not this private
            // no-argument method.
            deleteTrack(track);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        // Reached only when the delete did not throw, so the list never drops a track that is
        // still stored.
        adapter.remove(track);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTag() {
        return sTag;
    }

}
