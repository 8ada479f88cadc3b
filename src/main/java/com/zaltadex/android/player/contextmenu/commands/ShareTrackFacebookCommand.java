/*
 * Builds the same track share text as ShareTrackCommand and sends it through the base class's
 * Facebook flow, using the track image link as the picture.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.database.dto.Track;

public class ShareTrackFacebookCommand extends ShareableCommand implements Runnable {

    Track track;
    LwmPlayer player;

    public ShareTrackFacebookCommand(Track track,
                              Context context) {

        super(context);

        this.track = track;
    }

    @Override
    public void run() {
        String shareBody = getContext().getResources().getString(R.string.share_track);
        shareBody = String.format(shareBody, track.getTitle(), track.getPrimaryArtistName(), track.getAlbumName());
        // A track image URL that is null or does not start with http is swapped for the default
        // picture in createEditDialog.
        shareOnFacebook(getContext(), shareBody, track.getImageURL(), Configuration.getFacebook_app_id());
    }
}
