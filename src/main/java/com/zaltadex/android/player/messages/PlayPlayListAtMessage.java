/*
 * Carries a playlist and an int position, both set through setters after construction, since only
 * the default constructor exists; the handler passes the playlist to each listener's
 * onNewPlaylist.
 */
package com.zaltadex.android.player.messages;

import com.zaltadex.database.dto.Playlist;

public class PlayPlayListAtMessage implements PlayerMessage
{
	private Playlist mPlaylist;
	private int mPosition;

	public int getPosition()
	{
		return mPosition;
	}

	public void setPosition(int position)
	{
		mPosition = position;
	}

	public Playlist getPlaylist()
	{
		return mPlaylist;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.mPlaylist = playlist;
	}
}
