/*
 * Pairs a preview URL with error text; both are fixed in the constructor and passed together to
 * each listener's onPreviewError.
 */
package com.zaltadex.android.player.messages;

public class PreviewErrorMessage implements PlayerMessage
{
	private final String mURL;
	private final String mMessageText;

	public PreviewErrorMessage(String url, String messageText)
	{
		mURL = url;
		mMessageText = messageText;
	}

	public String getURL()
	{
		return mURL;
	}

	public String getMessageText()
	{
		return mMessageText;
	}
}
