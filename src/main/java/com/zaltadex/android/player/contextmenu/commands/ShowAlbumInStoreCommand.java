/*
 * Opens the store's album detail screen for an album id given as a string, passed under the
 * "album_id" extra.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;
import android.content.Intent;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AlbumDetailActivity;

public class ShowAlbumInStoreCommand implements Runnable{
    private final String albumId;
    private final Context mContext;
    private final LwmMusicStoreApp mApplication;

    public ShowAlbumInStoreCommand(String albumId, Context context, LwmMusicStoreApp application) {

        this.albumId = albumId;

        this.mContext = context;

        this.mApplication = application;
    }

    @Override
    public void run() {

        // The application context starts the activity. Starting from a context that is not an
        // activity needs FLAG_ACTIVITY_NEW_TASK, so the flag is added.
        Intent intent = new Intent(mApplication, AlbumDetailActivity.class);

        intent.putExtra("album_id", albumId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);


    }
}
