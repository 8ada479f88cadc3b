/*
 * Carries the player's state at the moment a client registers: the current track, the position in
 * it, the player state, and the shuffle and repeat flags. The handler reads all five through the
 * getters and passes them to onRegistered of each queued listener. The setters can change any
 * field after construction.
 */
package com.zaltadex.android.player.messages;

import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;

public class ClientRegisteredMessage implements PlayerMessage
{
	private Track mTrack;
	private int mPosition;
	private PlayerServiceMediator.PlayerState mPlayerState;
	private boolean mShuffleState;
	private boolean mRepeatState;

	public ClientRegisteredMessage(Track currentTrack, int position, PlayerServiceMediator.PlayerState playerState, boolean shuffleOn, boolean repeatOn)
	{
		mTrack = currentTrack;
		mPosition = position;
		mPlayerState = playerState;
		mShuffleState = shuffleOn;
		mRepeatState = repeatOn;
	}

	public void setShuffleState(boolean shuffleOn)
	{
		mShuffleState = shuffleOn;
	}

	public void setPosition(int position)
	{
		mPosition = position;
	}

	public void setTrack(Track track)
	{
		mTrack = track;
	}

	public void setPlayerState(PlayerServiceMediator.PlayerState playerState)
	{
		mPlayerState = playerState;
	}

	public void setRepeatState(boolean repeatOn)
	{
		mRepeatState = repeatOn;
	}

	public boolean getShuffleState()
	{
		return mShuffleState;
	}

	public int getPositionInTrack()
	{
		return mPosition;
	}

	public Track getCurrentTrack()
	{
		return mTrack;
	}

	public PlayerServiceMediator.PlayerState getPlayerState()
	{
		return mPlayerState;
	}

	public boolean getRepeateState()
	{
		return mRepeatState;
	}

	@Override
	public String toString()
	{
		// A null track prints as a bare null; otherwise the title is put in quotes, so a title
		// Intro appears as "Intro".
		String trackname = mTrack == null ? "null" : "\"" + mTrack.getTitle() + "\"";
		return String.format("%s: state = \"%s\", track = %s, pos = \"%d\", repeat = \"%s\", shuffle = \"%s\""
				, super.toString()
				, mPlayerState
				, trackname
				, mPosition
				, mRepeatState
				, mShuffleState);
	}


}
