/*
 * Shows a context menu to put one track into a playlist. It lists an item for each player
 * playlist, then an item for a new playlist. PlayerMenuItemFactory builds the items, and
 * LWMContextMenu wraps them in a Dialog that run shows right away.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Track;

import java.util.ArrayList;

/**
 *
 * Show a menu to add a track to an existing or a new playlist
 *
 */
public class ListAddTrackToPlaylistCommand implements Runnable {

    private final Context mContext;
    private final int layoutId;
    private final Track track;
    private final LwmMusicStoreApp mApplication;

    public ListAddTrackToPlaylistCommand(final Track track, final Context context,
            final LwmMusicStoreApp application, final int layoutId) {
        super();

        this.track = track;
        this.mApplication = application;
        this.mContext = context;
        this.layoutId = layoutId;
    }

    @Override
    public void run() {

        Resources res = mContext.getResources();
        // The title string is read through the context's Resources, since the menu is built with a
        // plain string title.
        LWMContextMenu trackContextMenu = new LWMContextMenu(mContext, R.layout.context_menu,
                res.getString(R.string.cm_player_add_to_playlist));

        ArrayList<ContextMenuItem> menuItems = createMenuItemsList();

        trackContextMenu.addItems(menuItems);

        final Dialog dialog = trackContextMenu.createMenu();

        dialog.show();

    }

    /**
     * Built again on every run from the player's current playlist list. For example, with one
     * playlist the result is two items: that playlist's add item first, then the new-playlist
     * item.
     */
    private ArrayList<ContextMenuItem> createMenuItemsList() {

        PlayerMenuItemFactory playerMenuItemFactory = new PlayerMenuItemFactory(mContext);

        ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();

        for (PlayerPlaylist playlist: mApplication.getLwmPlayer().getPlayerPlaylists()) {
            menuItems.add(playerMenuItemFactory.addToPlaylist(track, playlist));
        }

        // Always appended after the playlist items, so the new-playlist choice is last even when
        // the list is empty.
        menuItems.add(playerMenuItemFactory.addToNewPlaylist(track, mApplication));

        return menuItems;
    }

}
