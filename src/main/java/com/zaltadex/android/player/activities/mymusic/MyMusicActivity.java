/*
 * Hosts the music library as five tabs (artists, albums, songs, playlists and a downloaded-songs
 * list) and decides which tab is shown. The current tab is kept in the player's stored values
 * under KEY_LAST_TAB. Fragments write their own index when they load, setUpViews and onNewIntent
 * write the index requested through the intent extra, and onResume reads the stored value back to
 * select that tab. The downloaded tab reuses PlaylistSongsFragment, pointed at the player's second
 * playlist through a playlist_id argument.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractFragmentTabActivity;

/**
 * Main media library activity.  The user can view songs, artists, and albums from this activity.
 * 
 */
public class MyMusicActivity extends AbstractFragmentTabActivity {

    /**
     * These positions follow the order of the setupTab calls in setUpViews, and the value stored
     * under KEY_LAST_TAB is one of them.
     */
    public static final int TAB_INDEX_ARTISTS = 0;
    public static final int TAB_INDEX_ALBUMS = 1;
    public static final int TAB_INDEX_SONGS = 2;
    public static final int TAB_INDEX_PLAYLISTS = 3;
    public static final int TAB_INDEX_RECENT = 4;

    /**
     * Key under which the player stores the tab index that onResume restores.
     */
    public static final String KEY_LAST_TAB = "my_music_last_tab";
    /**
     * Intent extra naming the tab to open, read as an int.
     */
    public static final String REQUESTED_TAB_INDEX = "requested_tab_index";

    /**
     * Playlists index that PlaylistSongsFragment records as the last tab.
     */
    public static final int TAB_PLAYLISTS_INDEX = 3;

    @Override
    protected void setUpViews() {
        super.setUpViews();

        // The order of these calls fixes the tab index constants above.
        setupTab(getString(R.string.my_music_artists), getString(R.string.my_music_artists), ArtistsFragment.class);
        setupTab(getString(R.string.my_music_albums), getString(R.string.my_music_albums), AlbumsFragment.class);
        setupTab(getString(R.string.my_music_songs), getString(R.string.my_music_songs), SongsFragment.class);
        setupTab(getString(R.string.my_music_playlists), getString(R.string.my_music_playlists),
                PlaylistsFragment.class);

        Bundle args = new Bundle(1);
        // Index 1 is the second playlist in the player's list; the list must hold at least two
        // entries or get(1) throws.
        PlayerPlaylist tempPl = mApplication.getLwmPlayer().getPlayerPlaylists().get(1);
        // PlaylistSongsFragment reads this key in onCreate to pick its playlist.
        args.putLong("playlist_id", tempPl.getId());
        setupTab(getString(R.string.my_music_downloaded), getString(R.string.my_music_downloaded),
                PlaylistSongsFragment.class, args);

        int requestedTabIndex = getRequestedTabIndex();
        if (requestedTabIndex >= 0) {
            // Stored so that the restore in onResume selects this same tab rather than an older
            // stored one.
            mApplication.getLwmPlayer().storeValue(KEY_LAST_TAB, requestedTabIndex);
            mTabHost.setCurrentTab(requestedTabIndex);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        //Set focus to last-viewed tab
        if (mApplication.getLwmPlayer().getStoredValue(KEY_LAST_TAB) != null
                && !String.valueOf(mApplication.getLwmPlayer().getStoredValue(KEY_LAST_TAB)).equals("")) {
            // The stored value is turned into text and parsed, so it works whether it was stored
            // as an Integer or as a string; for example, a stored 2 becomes "2" and selects Songs.
            mTabHost.setCurrentTab(Integer.valueOf(String.valueOf(mApplication.getLwmPlayer().getStoredValue(
                    KEY_LAST_TAB))));
        }
    }

    @Override
    public Integer getLayout() {
        return R.layout.tab_set;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.action_bar_music)));
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setTitle(R.string.action_bar_my_music);
    }

    private int getRequestedTabIndex() {
        Intent intent = getIntent();
        return extractRequestedTabIndex(intent);
    }

    /**
     * Returns -1 when the intent is null or its extras lack the key, 0 when the intent has no
     * extras at all, and otherwise the value of the extra.
     */
    private int extractRequestedTabIndex(Intent intent) {
        int tabIndex = -1;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            tabIndex = extras != null ? extras.getInt(REQUESTED_TAB_INDEX, -1) : 0;
        }
        return tabIndex;
    }

    @Override
    public void onNewIntent(Intent intent) {

        // Here a missing extra falls back to 0, so a new intent without one switches to the
        // Artists tab.
        int tabIndex = 0;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                tabIndex = extras.getInt(REQUESTED_TAB_INDEX, 0);
            }
        }

        // Stored before switching, so a later onResume restores this tab.
        mApplication.getLwmPlayer().storeValue(KEY_LAST_TAB, tabIndex);

        mTabHost.setCurrentTab(tabIndex);
    }
}
