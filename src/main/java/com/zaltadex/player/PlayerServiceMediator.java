package com.zaltadex.player;

import android.content.Context;

import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

import java.util.Collection;

/**
 * PlayerServiceMediator will be our mediator between the play types.
 */
public interface PlayerServiceMediator {
	/**
	 * Our player state can be one of the following
	 * 
	 * PLAYING - the player is currently playing
	 * PAUSED - the player is currently paused
	 * STOPPED - the player is stopped
	 *
	 */
	public enum PlayerState {
		/**
		 * Reported to listeners in onRegistered as the player's current state.
		 */
		PLAYING,
		PAUSED,
		STOPPED
	}
	
	/**
	 * Play three different formats - a list of songs, a playlist, or an individual song
	 * @param tracks
	 */
	void playSongs(Collection<Track> tracks);
	/**
	 * Plays the tracks of the given playlist; listeners hear about it through onNewPlaylist.
	 */
	void playPlaylist( Playlist playlist );
	void playSong(Track track);
	/**
	 * A preview plays a single URL rather than a track; listeners get the onPreview callbacks with
	 * that URL.
	 */
	void playPreview(String url);
	/**
	 * Ends the current preview; listeners get onPreviewStop.
	 */
	void stopPreview();
	/**
	 * <p>Begin playing from a particular track.</p>
	 * 
	 * @param tracks
	 * @param positionInMs
	 */
	void playSongsAt(Collection<Track> tracks, int positionInMs);
	/**
	 * Like playSongsAt, but starts from a playlist.
	 */
	void playListAt(Playlist playlist, int positionInms);
	
	/**
	 * Position is in milliseconds, the same unit that onTrackTimePositionChange reports.
	 */
	void setPositionInSong(int positionInms);
	
	/**
	 * Register for service callbacks
	 * @param listener
	 */
	void registerListener(PlayerServiceListener listener);
	/**
	 * Undoes registerListener; the listener gets no further callbacks.
	 */
	void unregisterListener(PlayerServiceListener listener);
	
	/**
	 * Action the player to play
	 */
	void play();

	/**
	 * Action the player to stop
	 */
	void stop();

	/**
	 * Action the player to jump to the next item
	 */
	void next();

	/**
	 * Action the player to jump to the previous item
	 */
	void prev();

	/**
	 * Action the player to pause
	 */
	void pause();

	/**
	 * Set the repeat to set value
	 * @param bRepeat
	 */
	void setRepeat(boolean bRepeat);

	/**
	 * Set the shuffle to on/off value
	 * @param bShuffle
	 */
	void setShuffle(boolean bShuffle);
	
	/**
	 * Mediator will handle binding/destroying instances of the music player itself
	 * @param context
	 */
	void bindService(Context context);
	/**
	 * Pairs with bindService and should get the same context.
	 */
	void unbindService(Context context);

}
