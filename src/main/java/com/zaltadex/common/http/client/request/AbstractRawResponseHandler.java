package com.zaltadex.common.http.client.request;

import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.ParseException;
import com.onmobile.apache.http.StatusLine;
import com.onmobile.apache.http.client.HttpResponseException;
import com.onmobile.apache.http.client.ResponseHandler;
import com.onmobile.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Converts a 2xx response. A 4xx with a body goes to {@link #createErrorException}; any other
 * status, or a 4xx without a body, throws HttpResponseException. The entity is consumed on every
 * path but conversion, which reads it.
 */
public abstract class AbstractRawResponseHandler<T> implements ResponseHandler<T> {

	@Override
	public T handleResponse(final HttpResponse response) throws HttpResponseException, IOException {
		final StatusLine statusLine = response.getStatusLine();
		final int statusCode = statusLine.getStatusCode();
		if (statusCode >= 200 && statusCode < 300) {
			return convert(response);
		}
		final HttpEntity entity = response.getEntity();
		if (statusCode >= 400 && statusCode < 500 && entity != null) {
			final String body = EntityUtils.toString(entity, "utf-8");
			if (body.length() != 0) {
				createErrorException(statusLine, body);
			}
		} else {
			EntityUtils.consume(entity);
		}
		throw new HttpResponseException(statusCode, statusLine.getReasonPhrase());
	}

	protected abstract T convert(HttpResponse response) throws ParseException, IOException;

	/**
	 * Throws the exception that carries the error decoded from a 4xx body.
	 */
	protected abstract void createErrorException(StatusLine statusLine, String entityString) throws HttpResponseException;
}
