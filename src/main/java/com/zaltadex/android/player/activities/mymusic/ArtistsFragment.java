/*
 * Shows the library's artists in a list sorted by name without regard to case, and opens a menu
 * dialog for one artist. initList loads the artists from the artist DAO into mItems, sorts them
 * and, when hosted by MyMusicActivity, records the Artists tab as the last one viewed. initAdapter
 * then binds those items to the list view through one adapter that is created on first use and
 * reused after that. The artist menu items are built with that same adapter.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.app.Dialog;
import android.util.Log;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.adapters.ArtistsAdapter;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Artist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each saved artist is listed here.  
 *
 */
public class ArtistsFragment extends AbstractListFragment {
    /**
     * Log tag derived from this class, used by the adapter-creation debug message.
     */
    private static final String sTag = LogHelper.getLogTag(ArtistsFragment.class);

    /**
     * Created lazily in initAdapter and kept across later calls, so repeated list setups refresh
     * the same adapter instead of replacing it.
     */
    private ArtistsAdapter mAdapter;
    /**
     * Starts as an empty list and is replaced by the DAO result on each initList call.
     */
    private List<Artist> mItems = new ArrayList<Artist>();

    @Override
    public void init() {
    }

    @Override
    public Integer getLayout() {
        return R.layout.player_generic_list;
    }

    @Override
    protected int initList() {
        // The class is compared exactly, so a subclass of MyMusicActivity as host would not record
        // the tab.
        if (getActivity().getClass() == MyMusicActivity.class) { // Ensure that this page belongs to the activity
            mApplication.getLwmPlayer().storeValue(MyMusicActivity.KEY_LAST_TAB,
                    MyMusicActivity.TAB_INDEX_ARTISTS);
        }

        mItems = mApplication.getMusicDatabaseAdapter().getArtistDAO().getArtistsWithFullTrackMusic(true);
        // Sorts in place, so the size returned below and the list handed to the adapter are both
        // the sorted list.
        Collections.sort(mItems, new ArtistComparator());

        return mItems.size();
    }

    @Override
    protected void initAdapter() {
        if (mAdapter == null) {
            Log.d(sTag, "Initializing adapter.");
            mAdapter = new ArtistsAdapter(this, mApplication.getLwmPlayer(), R.layout.player_artist_list_item,
                    R.id.list_item_text1, mItems);
        }

        getListView().setAdapter(mAdapter);
        getListView().setItemsCanFocus(true);

        //Only turn fast scroll on if we believe it will be used.
        if (mItems.size() > 20) {
            getListView().setFastScrollEnabled(true);
        }

        // Passes the latest mItems to the adapter, because initList replaces the list object and a
        // reused adapter was built with an earlier one.
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a dialog titled with the artist's name, holding the share and delete items built by
     * createMenuItemsList.
     */
    public void showContextMenu(Artist artist) {
        LWMContextMenu trackContextMenu = new LWMContextMenu(getActivity(), R.layout.context_menu, artist.getName());
        ArrayList<ContextMenuItem> menuItems = createMenuItemsList(artist);
        trackContextMenu.addItems(menuItems);

        Dialog dialog = trackContextMenu.createMenu();
        dialog.show();
    }

    private ArrayList<ContextMenuItem> createMenuItemsList(Artist artist) {
        ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();

        PlayerMenuItemFactory menuFactory = new PlayerMenuItemFactory(getActivity());
        menuItems.add(menuFactory.shareArtistFacebook(artist, mApplication));
        // The delete item is given the adapter and the player service mediator along with the
        // artist.
        menuItems.add(menuFactory.deleteArtist(artist, mAdapter, mApplication, getPlayerServiceMediator()));

        return menuItems;
    }

    /**
     * Orders artists by upper-cased name, so "beatles" comes before "Cream" because "BEATLES" is
     * less than "CREAM", and "abba" and "ABBA" compare equal; a null name throws
     * NullPointerException.
     */
    private class ArtistComparator implements Comparator<Artist> {

        @Override
        public int compare(Artist lhs, Artist rhs) {
            return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
        }
    }
}
