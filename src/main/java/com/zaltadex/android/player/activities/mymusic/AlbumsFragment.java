/*
 * Lists albums, either for one artist or for the whole library. initList refills mItems on each
 * call. If the host intent carries a non-zero "artist_id", it loads that artist's albums, newest
 * release first; otherwise it loads every album, ordered by title ignoring case. initAdapter binds
 * mItems to one reused AlbumsAdapter. showContextMenu builds an album menu and shows it through
 * the fragment manager under the tag "menu".
 */
package com.zaltadex.android.player.activities.mymusic;

import android.util.Log;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.adapters.AlbumsAdapter;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.android.player.helpers.PlayerConstants;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Album;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlbumsFragment extends AbstractListFragment {

    private static final String sTag = LogHelper.getLogTag(AlbumsFragment.class);

    private AlbumsAdapter mAdapter;

    private boolean mIsArtist;

    public static final int CONTEXT_MENU = 1;

    /**
     * The same list object is handed to the adapter, so initList clears and refills it rather than
     * assigning a new one.
     */
    private final List<Album> mItems = new ArrayList<Album>();

    @Override
    public Integer getLayout() {

        return R.layout.player_generic_list;
    }

    @Override
    public void init() {
    }

    @Override
    protected int initList() {
        if (getActivity().getClass() == MyMusicActivity.class)
        {
            mApplication.getLwmPlayer().storeValue("my_music_last_tab", 1);
        }
        mItems.clear();
        // Reset on every load and set true only once an artist's albums were added, which decides
        // whether the library branch below runs.
        mIsArtist = false;
        if (getActivity().getIntent().getExtras() != null) {
            // Bundle.getLong yields 0 when "artist_id" is absent, so 0 means no artist filter.
            if (getActivity().getIntent().getExtras().getLong("artist_id") != 0) {
                // A null artist from the database ends in the NullPointerException caught below;
                // nothing is added and mIsArtist stays false, so control falls through to the
                // library branch.
                try {
                    mItems.addAll(mApplication
                            .getMusicDatabaseAdapter()
                            .getArtist(
                                    getActivity().getIntent().getExtras().getLong("artist_id"))
                            .getAlbums());
                    mIsArtist = true;
                    Collections.sort(mItems, new AlbumReleaseDateComparator());
                } catch (NullPointerException e) {
                    Log.w(sTag, "Likely missing artist.", e);
                }
            }
        }
        if (!mIsArtist) {
            // Under ArtistDetailActivity the full library is never loaded, so an artist whose data
            // could not be read leaves an empty list instead of every album.
            if (!(getActivity() instanceof ArtistDetailActivity)) {
                mItems.addAll(mApplication.getMusicDatabaseAdapter().getAlbums(true, null, "title"));
                // Titles are upper-cased before comparing, so "abbey road" and "Abbey Road"
                // compare equal.
                Collections.sort(mItems, new AlbumComparator());
            }
        }
        return mItems.size();
    }

    @Override
    protected void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new AlbumsAdapter(this, mApplication, R.layout.player_album_list_item,
                    R.id.list_item_text1, mItems);
        }
        getListView().setAdapter(mAdapter);
        getListView().setItemsCanFocus(true);
        // Fast scroll is turned on only for more than 20 albums.
        if (mItems.size() > 20) {
            getListView().setFastScrollEnabled(true);
        }
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    public void showContextMenu(final Album album) {
        ContextMenu albumContextMenu = ContextMenu.newInstanceContextMenu(album.getTitle());

        List<ContextMenuItem> menuItems = createMenuItemsList(album);

        albumContextMenu.addItems(menuItems);
        albumContextMenu.show(getFragmentManager(), "menu");
    }

    private ArrayList<ContextMenuItem> createMenuItemsList(final Album album) {

        ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();
        PlayerMenuItemFactory menuFactory = new PlayerMenuItemFactory(this.getActivity());

        // Entries follow a fixed order: play, add to play queue, add to playlist, share and
        // delete, with the mediator and mAdapter passed to delete.
        menuItems.add(menuFactory.buildPlay(album, mApplication, getPlayerServiceMediator()));
        menuItems.add(menuFactory.addToPlayqueue(album, mApplication));
        menuItems.add(menuFactory.listAddToPlaylist(album, mApplication, getLayout()));
        menuItems.add(menuFactory.shareAlbumFacebook(album, mApplication));
        menuItems.add(menuFactory.deleteAlbum(album, mApplication, getPlayerServiceMediator(),
                mAdapter));

        // Only albums whose source is not "ANDROID" get the artist entry, and the artist id must
        // parse as an int.
        if (!album.getSource().equals("ANDROID")) {
            menuItems.add(menuFactory.seeMoreOfThisArtist(Integer.parseInt(album
                    .getPrimaryArtistId()), mApplication));
        }

        return menuItems;
    }

    private class AlbumComparator implements Comparator<Album> {

        @Override
        public int compare(Album lhs, Album rhs) {
            return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
        }
    }

    /**
     * Sorts newest release first because it compares rhs against lhs: an album from 2020-05-01
     * lands ahead of one from 2018-01-01.
     */
    private class AlbumReleaseDateComparator implements Comparator<Album> {

        @Override
        public int compare(Album lhs, Album rhs) {
            Date rhsd = null, lhsd = null;
            try {
                // Both parses share one formatter and run inside a block locked on it, so only one
                // thread at a time parses with it here.
                synchronized (PlayerConstants.DATE_FORMATTER_YYYY_MM_DD) {
                    rhsd = PlayerConstants.DATE_FORMATTER_YYYY_MM_DD.parse(rhs.getReleaseDate());
                    lhsd = PlayerConstants.DATE_FORMATTER_YYYY_MM_DD.parse(lhs.getReleaseDate());
                }

            } catch (ParseException e) {
                // rhs is parsed first, so when that parse fails lhsd is still null and lhs gets
                // its own attempt below; when only lhs fails, rhsd already holds its real date.
                e.printStackTrace();
                // Fall back to a default date for whichever release date failed to parse
                try {
                    synchronized (PlayerConstants.DATE_FORMATTER_YYYY_MM_DD) {
                        // A date that does not parse becomes 1900-01-01, which puts
                        // it after real release dates.
                        if (rhsd == null) {
                            rhsd = PlayerConstants.DATE_FORMATTER_YYYY_MM_DD.parse("1900-01-01");
                        }
                        if (lhsd == null) {
                            try {
                                lhsd = PlayerConstants.DATE_FORMATTER_YYYY_MM_DD.parse(lhs.getReleaseDate());
                            } catch (ParseException lpe) {
                                lhsd = PlayerConstants.DATE_FORMATTER_YYYY_MM_DD.parse("1900-01-01");
                            }
                        }
                    }
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }
            return rhsd.compareTo(lhsd);
        }

    }
}
