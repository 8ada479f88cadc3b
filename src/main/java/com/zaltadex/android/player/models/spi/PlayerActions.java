package com.zaltadex.android.player.models.spi;

import com.zaltadex.database.dto.Track;

/**
 * Commands the PlayerService can run on the player.
 *
 */
public interface PlayerActions {

    /**
     * Start the current song playing
     */
    void play();

    /**
     * Pause the player
     */
    void pause();

    /**
     * Stop the player
     */
    void stop();

    /**
     * Play the next track in the play queue.
     */
    void next();

    /**
     * Play the previous track in the play queue.
     */
    void prev();

    /**
     * Start playing the given song
     * @param track
     */
    void playSong(Track track);

    /**
     * Set the player to the given time index in the song.
     * @param positionInSong
     */
    void setPositionInSong(int positionInSong);
}
