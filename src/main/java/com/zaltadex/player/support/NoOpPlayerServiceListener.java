/*
 * Gives every PlayerServiceListener callback an empty body, so subclasses override only the events
 * they need. The one exception is the preview-error callback, which forwards to the general error
 * callback.
 */
package com.zaltadex.player.support;

import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.PlayerServiceMediator;

/**
 * NoOpPlayerServiceListener allows us to implement only the PlayerServiceListener methods that we
 * care about.
 */
public abstract class NoOpPlayerServiceListener implements PlayerServiceListener {

	@Override
	public void onRegistered( Track currentTrack, int positionInTrack, boolean shuffleState, boolean repeateState, PlayerServiceMediator.PlayerState playerState ) { }

	@Override
	public void onMusicPlay() { }

	@Override
	public void onNewTrack( Track track ) { }

	@Override
	public void onMusicPause() { }

	@Override
	public void onMusicStop() { }

	@Override
	public void onTrackTimePositionChange( int milliseconds ) { }

	@Override
	public void onShuffle( boolean shuffleState ) { }

	@Override
	public void onRepeat( boolean repeatState ) { }

	@Override
	public void onNewPlaylist( Playlist playlist ) { }

	@Override
	public void onError( String errorText ) { }
	
	@Override
	public void onPreviewError( String originalURL, String errorText ) {
		// Only the error text is passed on and the URL is dropped, so a subclass that overrides
		// just onError also sees preview failures.
		onError( errorText );
	}

	@Override
	public void onPreviewPlay( String originalURL ) { }

	@Override
	public void onPreviewStop( String originalURL ) { }

}
