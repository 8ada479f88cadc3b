package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;
import android.content.Intent;

import com.zaltadex.android.player.activities.mymusic.AlbumDetailActivity;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.database.dto.Album;

/**
 * Opens the my-music album detail screen, whereas ShowAlbumInStoreCommand opens the store's.
 */
public class ViewAlbumCommand implements Runnable{
    private final String albumId;
    private final Context mContext;
    private final LwmMusicStoreApp mApplication;

    public ViewAlbumCommand(String albumId, Context context, LwmMusicStoreApp application) {

        this.albumId = albumId;

        this.mContext = context;

        this.mApplication = application;
    }

    @Override
    public void run() {


        // look up the album by its source id and send its database id
        Album album = mApplication.getMusicDatabaseAdapter().getAlbumBySourceId(albumId);
        if (album == null) {
            return;
        }

        Intent intent = new Intent(mApplication, AlbumDetailActivity.class);
        // The screen gets the database id, not the source id.
        intent.putExtra("album_id", album.getId());
        // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);


    }
}
