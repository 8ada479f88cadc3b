/*
 * Stand-in for com.facebook.android.FacebookError of the old Facebook Android SDK (no registry
 * serves it): the error a Facebook dialog reports through DialogListener.onFacebookError.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
