/*
 * Turns a raw HTTP response into a result by taking its status code, decoding any body entity as
 * UTF-8 text, and handing both to the subclass's string-based convert.
 */
package com.zaltadex.common.http.client.request;

import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.ParseException;
import com.onmobile.apache.http.util.EntityUtils;

import java.io.IOException;

public abstract class AbstractResponseHandler<T> extends AbstractRawResponseHandler<T> {

	protected abstract T convert(int statusCode, String body);

	protected T convert(int statusCode, HttpEntity entity) throws ParseException, IOException {
		final String body;
		if (entity != null) {
			body = EntityUtils.toString(entity, "utf-8");
			return convert(statusCode, body);
		}
		// With no entity the subclass gets a null body; the cast selects the String overload,
		// since a bare null would match both overloads.
		return convert(statusCode, (String) null);
	}

	@Override
	protected T convert(final HttpResponse response) throws ParseException, IOException {
		return convert(response.getStatusLine().getStatusCode(), response.getEntity());
	}

}
