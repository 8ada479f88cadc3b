/*
 * Carries the answer to a ringback delete as a code string and a message string, both read-only.
 */
package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;

/**
 * Answer to a ringback delete request.
 */
public class DeleteMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;

	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
