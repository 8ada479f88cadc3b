package com.zaltadex.android.player.exceptions;

/**
 * 
 * Exception for when a player trys to play drm content
 * and the there is no valid subscription
 * 
 */
public class SubscriptionNotValidException extends Exception
{
	/**
	 * This is checked, unlike the song exceptions, so callers must catch or declare it.
	 */
	private static final long serialVersionUID = 4411891305736720760L;

	public SubscriptionNotValidException() {
		super();
	}
	
	public SubscriptionNotValidException(String msg) {
		super(msg);
	}
}
