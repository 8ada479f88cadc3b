/*
 * Shares an artist's name as plain text through the system share chooser, using share_artist as a
 * format string with one argument.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Artist;

public class ShareArtistCommand extends ShareableCommand implements Runnable {

    Artist artist;
    LwmPlayer player;

    public ShareArtistCommand( Artist artist,
                              Context context) {

        super(context);

        this.artist = artist;
    }

    @Override
    public void run() {
        String shareBody = getContext().getResources().getString(R.string.share_artist);
        // Only the artist name fills the format, so share_artist must expect exactly that one
        // value.
        shareBody = String.format(shareBody, artist.getName());
        shareActionSend(shareBody);
    }
}
