package com.zaltadex.android.player.contextmenu.commands;

import com.zaltadex.database.dto.Track;

/**
 *
 * Attempt to redownload a track
 *
 */
public class AttemptRedownloadCommand implements Runnable {

    Track track;

    /**
     * Only stores the track; the constructor starts no download.
     */
    public AttemptRedownloadCommand(final Track track) {
        super();

        this.track = track;
    }

    @Override
    public void run() {
        // TODO: Implement this!
    }

}
