/*
 * Pairs an int index, set by the caller, with an untyped result object, which JSON output renders
 * according to its runtime class.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;

public class BatchResponseItem implements Serializable {

	private static final long serialVersionUID = -4426353452215992568L;

	private int requestIdx;

	private Object responseData;

	public int getRequestIdx() {
		return requestIdx;
	}

	public void setRequestIdx(int requestIdx) {
		this.requestIdx = requestIdx;
	}

	public Object getResponseData() {
		return responseData;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

}
