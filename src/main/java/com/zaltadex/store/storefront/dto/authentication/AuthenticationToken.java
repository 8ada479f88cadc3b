/*
 * Holds the authentication token string with its renewal and expiry dates. Only the token has a
 * setter; the two dates have getters only.
 */
package com.zaltadex.store.storefront.dto.authentication;

import java.io.Serializable;
import java.util.Date;

/**
 * Token returned by the authentication service: {"token", "renew_date", "expiry_date"}.
 */
public class AuthenticationToken implements Serializable {
	private static final long serialVersionUID = 1L;

	private String token;

	private Date renewDate;

	private Date expiryDate;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getRenewDate() {
		return renewDate;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}
}
