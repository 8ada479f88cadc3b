/*
 * Opens the screen listing a playlist's songs, passing the playlist id as a Long under the
 * "playlist_id" extra.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;
import android.content.Intent;

import com.zaltadex.android.player.activities.mymusic.PlaylistSongsActivity;
import com.zaltadex.cds.LwmMusicStoreApp;

public class ViewPlaylistCommand implements Runnable{
    private final Long playlistId;
    private final Context mContext;
    private final LwmMusicStoreApp mApplication;

    public ViewPlaylistCommand(Long playlistId, Context context, LwmMusicStoreApp application) {

        this.playlistId = playlistId;

        this.mContext = context;

        this.mApplication = application;
    }

    @Override
    public void run() {

        // Built on the application context rather than mContext. FLAG_ACTIVITY_NEW_TASK is what
        // allows an activity to start from that non-activity context.
        Intent intent = new Intent(mApplication, PlaylistSongsActivity.class);

        intent.putExtra("playlist_id", playlistId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);


    }
}
