/*
 * Carries the repeat flag passed to each listener's onRepeat; the deprecated no-argument
 * constructor leaves it false until the setter is called.
 */
package com.zaltadex.android.player.messages;

public class RepeatMessage implements PlayerMessage
{
	private boolean mState;

	@Deprecated
	public RepeatMessage()
	{
	}

	public RepeatMessage(boolean state)
	{
		this.mState = state;
	}

	public boolean getRepeatState()
	{
		return mState;
	}

	@Deprecated
	public void setRepeatState(boolean state)
	{
		this.mState = state;
	}
}
