package com.zaltadex.android.player.exceptions;

/**
 * Runtime exception thrown when there is no remaining song to play in the current track list.  
 * 
 */
public class NoNextSongException extends RuntimeException 
{
	/**
	 * This is unchecked, so callers stepping through a track list need not declare it.
	 */
	private static final long serialVersionUID = 4411891305736720760L;

	public NoNextSongException() {
		super();
	}
	
	public NoNextSongException(String msg) {
		super(msg);
	}
}
