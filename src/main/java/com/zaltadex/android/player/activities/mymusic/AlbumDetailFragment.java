/*
 * Shows one album's header and track list. setUpViews reads the album id from the host activity's
 * intent, loads the album and its tracks from the music database, and fills in the art, title,
 * artist and release date. initList sorts those tracks by album position and initAdapter binds
 * them to the list. The play-all controls and the per-track context menu act on the same mItems
 * list. mItems is null until setUpViews has loaded the album, so that method must run before
 * initList or initAdapter touch the list.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.adapters.SongsAdapter;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.android.player.contextmenu.TrackContextMenuLauncher;
import com.zaltadex.cds.R;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumDetailFragment extends AbstractListFragment implements TrackContextMenuLauncher {
    private static final String sTag = LogHelper.getLogTag(AlbumDetailFragment.class);

    private Album mAlbum;

    private TextView mTextAlbumName;

    private TextView mTextArtistName;

    private TextView mTextAlbumDetail;

    private TextView mTextPlay;

    private Button mBtnPlay;

    private SongsAdapter mAdapter;

    /**
     * Holds the tracks of mAlbum; null until setUpViews loads the album.
     */
    private List<Track> mItems;

    private ImageView mImageAlbumArt;

    @Override
    public Integer getLayout() {
        return R.layout.player_album_detail_page;
    }

    @Override
    public void init() {
    }

    @Override
    protected void setUpViews(View rootView) {
        super.setUpViews(rootView);
        // The album id comes from the activity's intent extras; a missing "album_id" reads as 0
        // through Bundle.getLong.
        mAlbum = mApplication.getMusicDatabaseAdapter().getAlbum(
                getActivity().getIntent().getExtras().getLong("album_id"));
        mItems = mAlbum.getTracks();

        mImageAlbumArt = (ImageView) rootView.findViewById(R.id.album_img_album_art);
        mTextAlbumName = (TextView) rootView.findViewById(R.id.album_text_album_name);
        mTextArtistName = (TextView) rootView.findViewById(R.id.album_text_artist_name);
        mTextAlbumDetail = (TextView) rootView.findViewById(R.id.album_text_album_detail);
        // Art is fetched with permanent caching, and the default player art drawable is passed as
        // the placeholder for the image view.
        mApplication.getImageDownloader().download(mAlbum.getAlbumArt(), mImageAlbumArt,
                getResources().getDrawable(R.drawable.player_art_default),
                ImageDownloader.CachingType.PERMANENT);
        mTextAlbumName.setText(mAlbum.getTitle());
        mTextArtistName.setText(mAlbum.getPrimaryArtistName());
        mTextAlbumDetail.setText(mAlbum.getReleaseDate());
        mTextPlay = (TextView) rootView.findViewById(R.id.songs_text_play_all);
        mBtnPlay = (Button) rootView.findViewById(R.id.songs_btn_play_all);
        mBtnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playAll();
            }
        });
        mTextPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playAll();
            }
        });

    }

    @Override
    protected int initList() {
        // Tab index 1 is stored under "my_music_last_tab" only when the host is MyMusicActivity,
        // the same value AlbumsFragment stores.
        if (getActivity().getClass() == MyMusicActivity.class)
        {
            mApplication.getLwmPlayer().storeValue("my_music_last_tab", 1);
        }
        // Sorts the album's track list in place, so the adapter, play-all and the context menu all
        // see tracks in position order; the returned value is the item count.
        Collections.sort(mItems, new TrackPositionComparator());
        return mItems.size();
    }

    @Override
    protected void initAdapter() {
        // The adapter is built once and reused; later calls only rebind it and refresh it with
        // setItems and notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new SongsAdapter(this, mApplication, R.layout.player_song_list_item,
                    R.id.album_text_album_name, mItems, true, false);
        }
        getListView().setAdapter(mAdapter);
        getListView().setItemsCanFocus(true);
        // Fast scroll is turned on only for more than 20 items: 21 tracks enable it and 20 do not.
        if (mItems.size() > 20) {
            getListView().setFastScrollEnabled(true);
        }
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Ascending by track position: a track at position 2 against one at position 5 gives -3 and
     * sorts first.
     */
    private class TrackPositionComparator implements Comparator<Track> {

        @Override
        public int compare(Track lhs, Track rhs) {
            return (lhs.getPosition() - rhs.getPosition());
        }
    }

    /**
     * Does nothing for a null or empty list, so the player screen opens only after a non-empty
     * queue was handed to the mediator.
     */
    private void playAll() {
        if (mItems != null) {
            if (!mItems.isEmpty()) {
                getPlayerServiceMediator().playSongs(mItems);
                startPlayer();
            }
        }
    }
    
    /**
     * Builds a menu titled with the track name from the context menu layout and shows its dialog
     * right away.
     */
    @Override
    public void showContextMenu(Track track, int position) {
        LWMContextMenu trackContextMenu = new LWMContextMenu(this.getActivity(),
                R.layout.context_menu, track.getTitle());

        ArrayList<ContextMenuItem> mMenuItems = createMenuItemsList(track);

        trackContextMenu.addItems(mMenuItems);
        Dialog dialog = trackContextMenu.createMenu();
        dialog.show();
    }
    
    /**
     * Entries are added in a fixed order: play, add to play queue, add to playlist, share and
     * delete. The delete entry also receives the mediator and mAdapter.
     */
    private ArrayList<ContextMenuItem> createMenuItemsList(final Track track){
        
        ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();
        PlayerMenuItemFactory menuFactory = new PlayerMenuItemFactory(this.getActivity());
        
        menuItems.add(menuFactory.buildPlay(track, mApplication, getPlayerServiceMediator()));
        menuItems.add(menuFactory.addToPlayqueue(track, mApplication));
        menuItems.add(menuFactory.listAddToPlaylist(track, mApplication, getLayout()));
        menuItems.add(menuFactory.shareTrackFacebook(track, mApplication));
        menuItems.add(menuFactory.deleteTrack(track, mApplication, getPlayerServiceMediator(), mAdapter));
        
        if (!track.getSource().equals("ANDROID")){
            // Only tracks whose source is not "ANDROID" get the artist and album entries; the
            // primary artist id is a string parsed to int, so it must hold a number or
            // Integer.parseInt throws NumberFormatException.
            menuItems.add(menuFactory.seeMoreOfThisArtist(Integer.parseInt(track.getPrimaryArtistId()), mApplication));
            menuItems.add(menuFactory.viewAlbum(track.getAlbumId(), mApplication));
        }
        
        return menuItems;
    }
}
