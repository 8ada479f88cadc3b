/*
 * Carries the HTTP status line of a storefront reply together with either the decoded resource or
 * an ErrorResponse. Whichever constructor is used, the other field stays null.
 */
package com.zaltadex.store.storefront.client.support;

import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.onmobile.apache.http.StatusLine;

public class StorefrontResponse<T> {
	
	private StatusLine m_httpStatusLine;
	
	private ErrorResponse m_error;
	
	private T m_resource;
	
	public StorefrontResponse(StatusLine httpStatusLine, T resource) {
		m_httpStatusLine = httpStatusLine;
		m_resource = resource;
	}
	
	public StorefrontResponse(StatusLine httpStatusLine, ErrorResponse error) {
		m_httpStatusLine = httpStatusLine;
		m_error = error;
	}

	public StatusLine getHttpStatusLine() {
		return m_httpStatusLine;
	}

	public ErrorResponse getError() {
		return m_error;
	}

	public T getResource() {
		return m_resource;
	}
	
}
