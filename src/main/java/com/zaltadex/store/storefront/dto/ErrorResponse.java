/*
 * A bean of four error fields, each starting null; code, summary and description have setters,
 * while subCode has only a getter.
 */
package com.zaltadex.store.storefront.dto;

import java.io.Serializable;

/**
 * Body of a 4xx Storefront response: code, sub_code, summary and description.
 */
public class ErrorResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private ErrorCode code;

	/**
	 * No method in the class assigns this field, so getSubCode returns null unless it is filled
	 * without a setter.
	 */
	private String subCode;

	private String summary;

	private String description;

	public ErrorCode getCode() {
		return code;
	}

	public void setCode(ErrorCode code) {
		this.code = code;
	}

	public String getSubCode() {
		return subCode;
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
