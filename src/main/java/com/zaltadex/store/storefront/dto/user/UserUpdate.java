package com.zaltadex.store.storefront.dto.user;

import java.io.Serializable;

/**
 * Changes to the user sent with PUT /user: the accepted terms version.
 */
public class UserUpdate implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer termsVersion;

	public void setTermsVersion(Integer termsVersion) {
		this.termsVersion = termsVersion;
	}
}
