/*
 * HttpResponseException that also carries the ErrorResponse decoded from a 4xx body, so callers
 * can read the server's error code and description through getErrorResponse.
 */
package com.zaltadex.store.storefront.client.support;

import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.onmobile.apache.http.client.HttpResponseException;

public class EnhancedHttpResponseException extends HttpResponseException {

	private static final long serialVersionUID = 1L;
	private ErrorResponse m_errorResponse;
	
	public EnhancedHttpResponseException(int statusCode, String message, ErrorResponse response) {
		super(statusCode, message);
		m_errorResponse = response;
	}

	public ErrorResponse getErrorResponse() {
		return m_errorResponse;
	}
}
