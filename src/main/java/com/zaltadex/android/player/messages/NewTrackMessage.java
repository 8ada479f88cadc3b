/*
 * Carries the track that the handler gives to each listener's onNewTrack; the no-argument
 * constructor leaves it null.
 */
package com.zaltadex.android.player.messages;

import com.zaltadex.database.dto.Track;

public class NewTrackMessage implements PlayerMessage
{
	private Track mTrack;

	public NewTrackMessage()
	{
	}

	public NewTrackMessage(Track t)
	{
		mTrack = t;
	}

	public Track getTrack()
	{
		return mTrack;
	}

	public void setTrack(Track track)
	{
		this.mTrack = track;
	}
}
