/*
 * Carries a preview URL that the handler passes to each listener's onPreviewPlay.
 */
package com.zaltadex.android.player.messages;

public class PreviewPlayMessage implements PlayerMessage
{
	private String mURL;

	public PreviewPlayMessage(String url)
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
