package com.zaltadex.cds.auth;

/**
 * Thrown when the user could not be authenticated with the storefront, e.g. when no token could be
 * obtained for the user's credentials.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String detailMessage) {
		super(detailMessage);
	}

	public AuthenticationException(Throwable throwable) {
		super(throwable);
	}

	public AuthenticationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
