/*
 * Carries the shuffle flag passed to each listener's onShuffle; the deprecated no-argument
 * constructor leaves it false until the deprecated setter changes it.
 */
package com.zaltadex.android.player.messages;

public class ShuffleMessage implements PlayerMessage
{
	private boolean mShuffleState;

	@Deprecated
	public ShuffleMessage()
	{
	}

	public ShuffleMessage(boolean shuffleState)
	{
		this.mShuffleState = shuffleState;
	}

	public boolean getShuffleState()
	{
		return mShuffleState;
	}

	@Deprecated
	public void setShuffleState(boolean state)
	{
		this.mShuffleState = state;
	}
}
