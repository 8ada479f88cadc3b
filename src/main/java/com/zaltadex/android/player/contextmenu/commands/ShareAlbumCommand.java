/*
 * Shares an album as plain text through the system share chooser. The text comes from filling the
 * album title and primary artist name into the share_album string resource.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Album;

public class ShareAlbumCommand extends ShareableCommand implements Runnable {

    Album album;
    LwmPlayer player;

    public ShareAlbumCommand(Album album,
                              Context context) {

        super(context);

        this.album = album;
    }

    @Override
    public void run() {
        String shareBody = getContext().getResources().getString(R.string.share_album);
        // The share_album format must take two arguments in this order: title, then artist.
        shareBody = String.format(shareBody, album.getTitle(), album.getPrimaryArtistName());
        shareActionSend(shareBody);
    }
}
