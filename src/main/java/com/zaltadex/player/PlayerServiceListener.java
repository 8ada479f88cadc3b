package com.zaltadex.player;

import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

/**
 * PlayerServiceListener should generally not be implemented directly - instead you should
 * extend NoOpPlayerServiceListener and only fill out the methods you care about.
 */
public interface PlayerServiceListener {

	/**
	 * onRegistered provides the current state variables of the service - very
	 * helpful when first beginning to observe the service.  This method will be called as soon as
	 * the listener has registered itself with the service.
	 * 
	 * @param currentTrack The current track that is playing
	 * @param positionInTrack The current pointer position into the current track
	 * @param shuffleState The state of whether the player should shuffle
	 * @param repeatState The state of whether the player should repeat
	 * @param playerState The current playing state of the player
	 */
	void onRegistered(Track currentTrack, int positionInTrack, boolean shuffleState, boolean repeatState, PlayerServiceMediator.PlayerState playerState);

	/**
	 * onMusicPlay will be called each time the player begins playing a track
	 */
	void onMusicPlay();
	
	/**
	 * onMusicPause will be called each time the player pauses a track
	 */
	void onMusicPause();

	/**
	 * onMusicStop will be called each time the player stops a playlist, or reaches the
	 * end of the collection of tracks.
	 */
	void onMusicStop();
	
	/**
	 * onTrackTimePositionChange will be called each time the pointer inside the track changes
	 * enough to be notified.
	 * 
	 * @param milliseconds The current pointer position into the currently playing track
	 */
	void onTrackTimePositionChange(int milliseconds);

	
	/**
	 * onShuffle will be called each time shuffle state changes
	 * 
	 * @param shuffleState The new state the shuffle setting has changed to
	 */
	void onShuffle(boolean shuffleState);

	/**
	 * onRepeat will be called each time repeat state changes
	 * 
	 * @param repeatState The new state that the repeat setting has changed to
	 */
	void onRepeat(boolean repeatState);

	/**
	 * onNewTrack will be called each time the player loads a new track
	 * 
	 * @param track The newly loaded track
	 */
	void onNewTrack(Track track);

	/**
	 * onNewPlaylist will be called each time the player loads a new playlist
	 * 
	 * @param playlist The newly loaded playlist
	 */
	void onNewPlaylist(Playlist playlist);

	/**
	 * onError() will be called whenever the service experiences an error
	 * 
	 * @param errorText The text of the error that just occured
	 */
	void onError(String errorText);

	/**
	 * The player experiences an error while previewing a URL
	 * @param originalURL The URL being previewed
	 * @param errorText The text of the error
	 */
	void onPreviewError(String originalURL, String errorText);
	
	/**
	 * The player begins playing a specific URL, the URL
	 * was loaded because the user wants to preview
	 * something.
	 * 
	 * @param originalURL The URL being previewed
	 */
	void onPreviewPlay(String originalURL);

	/**
	 * The player stops playing the previewed URL
	 * @param originalURL The URL that was previewed
	 */
	void onPreviewStop(String originalURL);
	
}
