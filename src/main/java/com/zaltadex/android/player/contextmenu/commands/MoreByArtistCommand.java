/*
 * Opens the artist screen for one artist id, passing the id as a Long extra under the key
 * artist_id.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;
import android.content.Intent;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.ArtistTabActivity;

/**
 *
 * Open the artist activity for this artist
 *
 */
public class MoreByArtistCommand implements Runnable {

    private final Context mContext;
    private final Long artistId;
    private final LwmMusicStoreApp mApplication;

    public MoreByArtistCommand(final Long artistId, final Context context, final LwmMusicStoreApp application) {
        super();

        this.artistId = artistId;
        this.mContext = context;
        this.mApplication = application;
    }

    @Override
    public void run() {
        // The intent is started from the application context, not mContext; starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(mApplication, ArtistTabActivity.class);
        // longValue() throws NullPointerException if the command was built with a null id.
        intent.putExtra("artist_id", Long.valueOf(artistId.longValue()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mApplication.startActivity(intent);

    }

}
