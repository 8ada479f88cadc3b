/*
 * Signals that the user backed out of giving credentials. As a UserCredentialException subtype it
 * lets callers treat cancellation apart from failure.
 */
package com.zaltadex.cds.auth;

public class UserCancelledException extends UserCredentialException {
	private static final long serialVersionUID = 1L;
	
	public UserCancelledException() {
		super();
	}
	public UserCancelledException(String detailMessage) {
		super(detailMessage);
	}
	public UserCancelledException(Throwable throwable) {
		super(throwable);
	}
	public UserCancelledException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
