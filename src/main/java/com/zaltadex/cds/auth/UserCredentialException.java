/*
 * Checked exception for failures while getting user credentials. Its constructors pass the message
 * and cause straight to Exception.
 */
package com.zaltadex.cds.auth;

public class UserCredentialException extends Exception{

	private static final long serialVersionUID = 1L;

	public UserCredentialException() {
		super();
	}

	public UserCredentialException(String detailMessage) {
		super(detailMessage);
	}

	public UserCredentialException(Throwable throwable) {
		super(throwable);
	}

	public UserCredentialException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
}
