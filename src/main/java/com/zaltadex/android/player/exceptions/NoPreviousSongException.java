package com.zaltadex.android.player.exceptions;

/**
 * Runtime exception thrown when there is no previous song to play in the current track list.  
 * 
 * 
 */
public class NoPreviousSongException extends RuntimeException 
{
	/**
	 * This is unchecked, so callers stepping back through a track list need not declare it.
	 */
	private static final long serialVersionUID = 8951144099051147416L;

	public NoPreviousSongException() {
		super();
	}
	
	public NoPreviousSongException(String msg) {
		super(msg);
	}
}
