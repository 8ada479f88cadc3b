/*
 * Shows the songs of one player playlist, chosen by id, with play, menu and reorder actions. The
 * playlist comes either from the playlist_id argument in onCreate or from a host calling
 * setPlayListID. initList then takes the playlist's songs as the list items, and initAdapter binds
 * them, wires the edit and done buttons and sets the title. In edit mode a drag-and-drop decorator
 * lets the user move rows, and each successful drop writes the reordered items back to the
 * playlist. Track menus open in a dialog built on the parent activity when the host is nested,
 * otherwise on the host itself.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.adapters.PlaylistSongsAdapter;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.android.player.contextmenu.TrackContextMenuLauncher;
import com.zaltadex.android.player.helpers.ListViewDragDropDecorator;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

import java.util.ArrayList;

/**
 * Lists the songs of a playlist and lets the user reorder them.
 *
 */
public class PlaylistSongsFragment extends AbstractSongsFragment<PlaylistSongsAdapter>implements
    TrackContextMenuLauncher {
    private static final String sTag = LogHelper.getLogTag(PlaylistSongsFragment.class);
    /**
     * Must be set through setPlayListID before initList runs, because initList reads its songs.
     */
    private PlayerPlaylist mPlaylist;
    /**
     * Rebuilt on every initAdapter call around the current list view and items.
     */
    private ListViewDragDropDecorator<Track> mListViewDecorator;
    /**
     * Kept across initAdapter calls, so a list rebuilt while editing comes back decorated with the
     * done button showing.
     */
    private boolean mEditMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getLong returns 0 when the key is absent, so a bundle without playlist_id looks up
            // id 0.
            long playlistID = bundle.getLong("playlist_id");
            setPlayListID(playlistID);
        }
    }

    @Override
    public Integer getLayout() {
        return R.layout.player_playlist_detail_page;
    }

    @Override
    protected void playSongs() {

        // Plays the playlist's current song list, which includes any order saved by a drop.
        getPlayerServiceMediator().playSongs(mPlaylist.getSongs());
    }

    public void setPlayListID(long id) {
        Log.d(sTag, "Playlist ID: " + id);
        // Linear search by id: the first match wins, later duplicates are ignored, and with no
        // match mPlaylist keeps its previous value.
        for (PlayerPlaylist pl : mApplication.getLwmPlayer().getPlayerPlaylists()) {
            if (pl.getId().longValue() == id) {
                mPlaylist = pl;
                return;
            }
        }
    }

    @Override
    protected int initList() {
        if (getActivity().getClass() == MyMusicActivity.class) { // Ensure that this page belongs to the activity
            // Records TAB_PLAYLISTS_INDEX, which is 3, as the last tab.
            mApplication.getLwmPlayer()
                    .storeValue(MyMusicActivity.KEY_LAST_TAB, MyMusicActivity.TAB_PLAYLISTS_INDEX);
        }

        // The playlist's song list becomes the items that the drag-and-drop decorator reorders.
        mItems = mPlaylist.getSongs();

        return mItems.size();
    }

    @Override
    protected void initAdapter() {
        // The adapter is built once with the playlist and reused, so later calls only rebind and
        // refresh it.
        if (mAdapter == null) {
            mAdapter = new PlaylistSongsAdapter(this, mApplication, R.layout.player_song_list_item,
                    R.id.list_item_text1, mPlaylist);
        }

        getListView().setAdapter(mAdapter);
        getListView().setItemsCanFocus(true);

        //If we aren't in a nested tab activity, get the current activity.
        Activity theActivity = null;
        if (getActivity().getParent() == null) {
            theActivity = getActivity();
        } else { //If we are in a nested tab activity, use the parent
            theActivity = getActivity().getParent();
        }

        // The decorator works on mItems; after a drop succeeds, onSuccess stores mItems as the
        // playlist's songs so the new order is kept in the model.
        mListViewDecorator = new ListViewDragDropDecorator<Track>(mApplication, theActivity, getListView(), mItems,
                new ListViewDragDropDecorator.IDragDropResponder() {
                    @Override
                    public void onSuccess() {
                        mPlaylist.setSongs(mItems);
                    }
                });

        setTitle();

        // Both buttons are looked up in the host activity's views, so its layout must contain both
        // ids.
        final ImageButton editButton = (ImageButton) getActivity().findViewById(R.id.playlist_btn_edit);
        final ImageButton doneButton = (ImageButton) getActivity().findViewById(R.id.playlist_btn_done);

        // Edit turns on dragging, switches the adapter to edit rows and swaps in the done button;
        // done reverses each of these steps.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListViewDecorator.decorateListView();
                mEditMode = true;
                mAdapter.setEditMode(mEditMode);
                mAdapter.notifyDataSetChanged();
                editButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListViewDecorator.unDecorateListView();
                mEditMode = false;
                mAdapter.setEditMode(mEditMode);
                mAdapter.notifyDataSetChanged();
                editButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
            }
        });

        // Reapplies the saved edit state to the freshly built decorator and buttons.
        if (mEditMode) {
            mListViewDecorator.decorateListView();
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            mListViewDecorator.unDecorateListView();
        }

        // The generated recently-added playlist is matched by type and by its localized name
        // ignoring case; both buttons are hidden but keep their space (INVISIBLE, not GONE), so it
        // offers no reorder control.
        if (mPlaylist.getType() == Playlist.Type.GENERATED
                && mPlaylist.getName().equalsIgnoreCase(
                        getActivity().getResources().getString(R.string.playlists_recently_added))) {
            editButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
        }

        //Only turn fast scroll on if we believe it will be used.
        if (mItems.size() > 20) {
            getListView().setFastScrollEnabled(true);
        }

        ((PlaylistSongsAdapter) mAdapter).setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTitle() {

        // Writes the playlist name into a title view found in the host activity.
        TextView txtTitle = (TextView) getActivity().findViewById(R.id.playlist_text_title);
        txtTitle.setText(mPlaylist.getName());
    }

    @Override
    public void showContextMenu(Track track, int position) {

        LWMContextMenu trackContextMenu;

        // A nested host uses its parent activity as the dialog context, and createMenuItemsList
        // makes the same choice for its factory.
        if (getActivity().getParent() == null) {
            Log.d(sTag, "Parent is null");
            trackContextMenu = new LWMContextMenu(getActivity(), R.layout.context_menu, track.getTitle());
        } else {
            Log.d(sTag, "Parent is not null: " + getActivity().getParent().getClass().getSimpleName());
            trackContextMenu = new LWMContextMenu(getActivity().getParent(), R.layout.context_menu, track.getTitle());
        }
        ArrayList<ContextMenuItem> menuItems = createMenuItemsList(track, position);
        trackContextMenu.addItems(menuItems);

        Dialog dialog = trackContextMenu.createMenu();
        dialog.show();
    }

    private ArrayList<ContextMenuItem> createMenuItemsList(Track track, int position) {
        ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();
        PlayerMenuItemFactory menuFactory;

        if (getActivity().getParent() == null) {
            Log.d(sTag, "Parent is null");
            menuFactory = new PlayerMenuItemFactory(getActivity());
        } else {
            Log.d(sTag, "Parent is not null: " + getActivity().getParent().getClass().getSimpleName());
            menuFactory = new PlayerMenuItemFactory(getActivity().getParent());
        }

        menuItems.add(menuFactory.buildPlay(track, mApplication, getPlayerServiceMediator()));
        menuItems.add(menuFactory.listAddToPlaylist(track, mApplication, getLayout()));
        menuItems.add(menuFactory.shareTrackFacebook(track, mApplication));

        // Tracks whose source is not "ANDROID" also get artist and album items; the primary artist
        // id must parse as an int or parseInt throws NumberFormatException.
        if (!track.getSource().equals("ANDROID")) {
            menuItems.add(menuFactory.seeMoreOfThisArtist(Integer.parseInt(track.getPrimaryArtistId()), mApplication));
            menuItems.add(menuFactory.viewAlbum(track.getAlbumId(), mApplication));
        }

        // Removal from the playlist is given the playlist and row position, while deletion is
        // given the track itself; both items are also handed the adapter.
        menuItems.add(menuFactory.removeTrackFromPlaylist(mPlaylist, position, mApplication,
                getPlayerServiceMediator(), mAdapter));
        menuItems.add(menuFactory.deleteTrack(track, mApplication, getPlayerServiceMediator(), mAdapter));

        return menuItems;
    }
}
