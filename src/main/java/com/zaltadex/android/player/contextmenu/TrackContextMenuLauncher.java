/*
 * Callback for opening a track's context menu at a given level.
 */
package com.zaltadex.android.player.contextmenu;

import com.zaltadex.database.dto.Track;

public interface TrackContextMenuLauncher {
	public void showContextMenu(Track trackToHandle, int level);
}
