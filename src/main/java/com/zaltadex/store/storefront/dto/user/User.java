/*
 * Holds the signed-in user's ID as a string, read only through getID.
 */
package com.zaltadex.store.storefront.dto.user;

import java.io.Serializable;

/**
 * The signed-in Storefront user.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}
}
