/*
 * Posts the artist share text through the base class's editable dialog and Facebook feed dialog,
 * using the artist's image link as the picture.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.database.dto.Artist;

public class ShareArtistFacebookCommand extends ShareableCommand implements Runnable {

    Artist artist;

    public ShareArtistFacebookCommand(Artist artist,
                              Context context) {
        super(context);
        this.artist = artist;
    }

    @Override
    public void run() {
        String shareBody = getContext().getResources().getString(R.string.share_artist);
        shareBody = String.format(shareBody, artist.getName());
        // A null value from getTrustedImage, or one that does not start with http, falls back to
        // the default picture in createEditDialog.
        shareOnFacebook(getContext(), shareBody, artist.getTrustedImage(), Configuration.getFacebook_app_id());
    }
}
