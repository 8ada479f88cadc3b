/*
 * Carries an int playback position, zero unless set, which the handler forwards unchanged to each
 * listener's onTrackTimePositionChange.
 */
package com.zaltadex.android.player.messages;

public class TrackTimePositionChangeMessage implements PlayerMessage
{
	private int mPosition = 0;

	public TrackTimePositionChangeMessage()
	{
	}

	public TrackTimePositionChangeMessage(int pos)
	{
		this.mPosition = pos;
	}

	public int getPosition()
	{
		return mPosition;
	}

	public void setPosition(int pos)
	{
		this.mPosition = pos;
	}
}
