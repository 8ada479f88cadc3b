/*
 * Carries the service's ErrorResponse along with the status code and summary of an HTTP failure,
 * so code catching HttpResponseException can downcast and read the structured error.
 */
package com.zaltadex.splashscreen.client.support;

import com.zaltadex.splashscreen.client.dto.ErrorResponse;
import com.onmobile.apache.http.client.HttpResponseException;

/**
 * Extension of the HttpResponseException to include an ErrorResponse DTO
 */
public class EnhancedHttpResponseException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  private ErrorResponse m_errorResponse;

  public EnhancedHttpResponseException(int statusCode, String summary, ErrorResponse response) {
    super(statusCode, summary);
    m_errorResponse = response;
  }

  public ErrorResponse getErrorResponse() {
    return m_errorResponse;
  }

}
