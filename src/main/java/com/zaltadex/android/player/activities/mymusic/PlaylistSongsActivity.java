/*
 * Shows the songs of one playlist in a layout that already holds a PlaylistSongsFragment, and
 * gives that fragment the playlist_id from the launching intent; onCreate styles the action bar
 * with the music colour and title.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;

/**
 * Container which houses a track listing. 
 * 
 */
public class PlaylistSongsActivity extends AbstractActivity {

    @Override
    public Integer getLayout() {
        return R.layout.player_playlist_songs_activity;
    }

    @Override
    protected void setUpExtras(Intent intent) {
        super.setUpExtras(intent);

        if (intent.getExtras() != null) {
            // Bundle.getLong returns 0 when the key is absent, so extras without playlist_id
            // select id 0.
            long playlistID = intent.getExtras().getLong("playlist_id");

            // The fragment is found by the R.id.titles id in this activity's layout, which must
            // hold a PlaylistSongsFragment there or the cast fails.
            PlaylistSongsFragment listFragment = (PlaylistSongsFragment) this.getSupportFragmentManager()
                    .findFragmentById(R.id.titles);

            listFragment.setPlayListID(playlistID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.action_bar_music)));
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setTitle(R.string.action_bar_my_music);
    }
}
