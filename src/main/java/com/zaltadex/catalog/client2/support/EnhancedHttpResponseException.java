/*
 * An HttpResponseException that also carries an ErrorsDTO, so callers get structured error details
 * along with the status code.
 */
package com.zaltadex.catalog.client2.support;

import com.zaltadex.catalog.rest.dto.error.ErrorsDTO;
import com.onmobile.apache.http.client.HttpResponseException;

public class EnhancedHttpResponseException extends HttpResponseException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Stored exactly as passed to the constructor, without checks.
	 */
	private final ErrorsDTO m_errors;
	
	public EnhancedHttpResponseException(final int statusCode, final String s, final ErrorsDTO errors) {
		super(statusCode, s);
		m_errors = errors;
	}
	
	
	public ErrorsDTO getErrors() {
		return m_errors;
	}
	
}
