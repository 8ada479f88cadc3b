/*
 * Shares a track as plain text through the system share chooser, filling the share_track string
 * resource.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Track;

public class ShareTrackCommand extends ShareableCommand implements Runnable {

    Track track;
    LwmPlayer player;

    public ShareTrackCommand(Track track,
                              Context context) {

        super(context);

        this.track = track;
    }

    @Override
    public void run() {
        String shareBody = getContext().getResources().getString(R.string.share_track);
        // The share_track format takes three arguments in this order: title, primary artist, album
        // name.
        shareBody = String.format(shareBody, track.getTitle(), track.getPrimaryArtistName(), track.getAlbumName());
        shareActionSend(shareBody);
    }
}
