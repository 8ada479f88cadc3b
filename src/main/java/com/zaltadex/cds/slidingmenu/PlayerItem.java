/*
 * Menu entry that opens the player activity and shows what is playing. As a listener on a player
 * mediator, it turns track and playback events into a label of the form title - artist, or the
 * no-song string, stores it in mOnPlayingLabel and mirrors it into the attached TextView when one
 * is set. The view and the mediator are attached after construction.
 */
package com.zaltadex.cds.slidingmenu;

import android.content.res.Resources;
import android.widget.TextView;

import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.PlayerServiceMediator;

public class PlayerItem extends NavigationItem implements PlayerServiceListener {


	private final Resources mResources;
	private TextView mView;
	private String mOnPlayingLabel;
	private PlayerServiceMediator mMediator;
	private Track mCurrentTrack;



	/**
	 * Uses the default constructor, so no text resource is set; getText is overridden and never
	 * reads it.
	 */
	public PlayerItem(Resources c) {
		mTargetActivity = PlayerActivity.class;
		mResources = c;
	}
	
	/**
	 * Replays the last stored label so a view attached after events arrived still shows the
	 * current state.
	 */
	public void setView(TextView view) {
		this.mView = view;
		mView.setText(mOnPlayingLabel);
	}
	
	public void setMediator(PlayerServiceMediator mediator) {
		mMediator = mediator;
		mMediator.registerListener(this);
	}

	public void unregisterListener() {
		if (mMediator != null) {
			mMediator.unregisterListener(this);
		}
	}

	/**
	 * Reads the text back from the view when one is attached; without a view it returns the
	 * no-song string from the stored resources, not from the argument.
	 */
	@Override
	public String getText(Resources resources) {
		if (mView != null) {
			return mView.getText().toString();
		} else {
			return mResources.getString(R.string.no_song_playing);
		}
	}

	@Override
	public void onRegistered(Track currentTrack, int positionInTrack, boolean shuffleState, boolean repeatState, PlayerServiceMediator.PlayerState playerState) {

		if (currentTrack != null) {
			mCurrentTrack = currentTrack;
			updateText(currentTrack.getTitle() + " - " + currentTrack.getPrimaryArtistName() );
		} else {
			updateText(mResources.getString(R.string.no_song_playing));
		}

	}

	@Override
	public void onRepeat(boolean repeatState) {
	}

	@Override
	public void onShuffle(boolean shuffleState) {
	}


	/**
	 * Pausing shows the no-song label but keeps mCurrentTrack, so onMusicPlay can restore the
	 * title - artist text.
	 */
	@Override
	public void onMusicPause() {
		updateText(mResources.getString(R.string.no_song_playing));
	}

	@Override
	public void onMusicStop() {
		updateText(mResources.getString(R.string.no_song_playing));
	}

		/* Audio Preview Commands */

	@Override
	public void onPreviewPlay(String url) {

	}

	@Override
	public void onPreviewStop(String url) {

	}

	@Override
	public void onNewPlaylist(Playlist playlist) {

	}

	@Override
	public void onTrackTimePositionChange(int timeRemaining) {

	}

	@Override
	public void onNewTrack(Track track) {
		mCurrentTrack = track;
		updateText(track.getTitle() + " - " + track.getPrimaryArtistName());
	}

	@Override
	public void onMusicPlay() {
		if (mCurrentTrack != null) {
			updateText(mCurrentTrack.getTitle() + " - " + mCurrentTrack.getPrimaryArtistName());
		}
	}
	private void updateText(String text) {
		mOnPlayingLabel = text;
		if (mView != null) {
			mView.setText(text);
		}
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onPreviewError(String url, String error) {

	}


}
