/*
 * A mutable bean with a getter and setter for each of its three fields, all of which start null,
 * code included.
 */
package com.zaltadex.splashscreen.client.dto;

import java.io.Serializable;

/**
 * Body of a 4xx splash-screen response: code, summary and description.
 */
public class ErrorResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds only ErrorCode constants, of which UNSUPPORTED_OPERATION is the sole one.
	 */
	private ErrorCode code;

	private String summary;

	private String description;

	public ErrorCode getCode() {
		return code;
	}

	public void setCode(ErrorCode code) {
		this.code = code;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
