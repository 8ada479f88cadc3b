/*
 * Holds error text that the handler forwards to each listener's onError; the no-argument
 * constructor leaves the text null.
 */
package com.zaltadex.android.player.messages;

public class ErrorMessage implements PlayerMessage
{
	private String mMessageText;

	public ErrorMessage()
	{
	}

	public ErrorMessage(String messageText)
	{
		mMessageText = messageText;
	}

	public String getMessageText()
	{
		return mMessageText;
	}

	public void setMessageText(String messageText)
	{
		mMessageText = messageText;
	}
}
