/*
 * Builds context menu items for the store screens. Each item pairs a localized label and an icon
 * from the held Resources with a command that runs when the item is chosen. There are builders for
 * playing a track, cancelling a download and removing a download record from the list. Each call
 * creates a new item and a new command instance.
 */
package com.zaltadex.cds.contextmenu;

import android.content.res.Resources;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.commands.PlayTrackCommand;
import com.zaltadex.cds.commands.RemoveFromListCommand;
import com.zaltadex.cds.commands.StopDownloadCommand;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.lists.DownloadList;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;

public class StoreMenuItemFactory {

    /**
     * Set once in the constructor and used by every builder, both for the label text and as the
     * first argument to ContextMenuItem.
     */
    Resources resources;

    public StoreMenuItemFactory(Resources r) {
        resources = r;
    }

    public ContextMenuItem buildPlayTrack(Track song, LwmPlayer player, PlayerServiceMediator mediator) {
        return new ContextMenuItem(resources,
                resources.getText(R.string.cm_play),
                R.drawable.player_play,
                new PlayTrackCommand(song, player, mediator));
    }

    /**
     * Cancelling and removing share the delete icon. Cancelling needs only the record id, while
     * removing needs the app and the whole record.
     */
    public ContextMenuItem buildStopDownload(DownloadList downloadList, Integer recordId) {
        return new ContextMenuItem(resources,
                resources.getText(R.string.cm_cancel_download),
                R.drawable.context_menu_icons_delete,
                new StopDownloadCommand(downloadList, recordId));
    }

    public ContextMenuItem buildRemoveDownloadFromList(LwmMusicStoreApp app, DownloadList downloadList, DownloadRecord record) {
        return new ContextMenuItem(resources,
                resources.getText(R.string.cm_remove_from_list),
                R.drawable.context_menu_icons_delete,
                new RemoveFromListCommand(app, downloadList, record));
    }

}
