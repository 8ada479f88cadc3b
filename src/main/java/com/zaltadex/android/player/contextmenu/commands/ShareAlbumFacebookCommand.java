/*
 * Builds the same album share text as ShareAlbumCommand. It hands that text, the album art link
 * and the configured app id to the base class, which first shows an editable dialog and then the
 * Facebook feed dialog.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.database.dto.Album;

public class ShareAlbumFacebookCommand extends ShareableCommand implements Runnable {

    Album album;
    LwmPlayer player;

    public ShareAlbumFacebookCommand(Album album,
                              Context context) {

        super(context);

        this.album = album;
        this.player = player;
    }

    @Override
    public void run() {
        String shareBody = getContext().getResources().getString(R.string.share_album);
        shareBody = String.format(shareBody, album.getTitle(), album.getPrimaryArtistName());

        // If the album art value does not start with http, createEditDialog replaces it with a
        // fixed default picture link.
        shareOnFacebook(getContext(), shareBody, album.getAlbumArt(), Configuration.getFacebook_app_id());
    }
}
