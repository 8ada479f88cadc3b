/*
 * Carries a preview URL that the handler passes to each listener's onPreviewStop.
 */
package com.zaltadex.android.player.messages;

public class PreviewStopMessage implements PlayerMessage
{
	private String mURL;

	public PreviewStopMessage(String url)
	{
		mURL = url;
	}

	public String getURL()
	{
		return mURL;
	}

	public void setURL(String messageText)
	{
		mURL = messageText;
	}
}
