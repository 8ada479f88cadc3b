package com.zaltadex.store.storefront.client.authentication;

/**
 * Thrown when an authentication token cannot be obtained or decrypted.
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(Throwable cause) {
		super(cause);
	}
}
