/*
 * Replaces nothing by itself: one request to a replacement server of stubs/server (see StubServer),
 * with its path, query and body read, and the ways to answer it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The query and a form body are read as UTF-8 form encoding; a name may repeat. Path segments are
 * percent-decoded one by one, empty ones dropped.
 */
public class StubRequest {

	private final HttpExchange mExchange;
	private final Map<String, List<String>> mParameters;
	private byte[] mBody;
	private boolean mAnswered;

	StubRequest(final HttpExchange exchange) {
		mExchange = exchange;
		mParameters = parseForm(exchange.getRequestURI().getRawQuery());
	}

	public String getMethod() {
		return mExchange.getRequestMethod();
	}

	/**
	 * @return the path as sent, still percent-encoded
	 */
	public String getRawPath() {
		return mExchange.getRequestURI().getRawPath();
	}

	public List<String> getPathSegments() {
		return splitPath(getRawPath());
	}

	/**
	 * @return the decoded, non-empty segments of a raw path
	 */
	public static List<String> splitPath(final String rawPath) {
		final List<String> segments = new ArrayList<String>();
		for (String segment : rawPath.split("/")) {
			if (segment.length() != 0) {
				segments.add(decode(segment.replace("+", "%2B")));
			}
		}
		return segments;
	}

	public String getHeader(final String name) {
		return mExchange.getRequestHeaders().getFirst(name);
	}

	/**
	 * @return the first value of a query parameter, or null
	 */
	public String getParameter(final String name) {
		final List<String> values = mParameters.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * @return every value of a query parameter, in order (empty when absent)
	 */
	public List<String> getParameters(final String name) {
		final List<String> values = mParameters.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	public Map<String, List<String>> getParameterMap() {
		return mParameters;
	}

	public byte[] getBody() throws IOException {
		if (mBody == null) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = mExchange.getRequestBody()) {
				final byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			}
			mBody = out.toByteArray();
		}
		return mBody;
	}

	public String getBodyText() throws IOException {
		return new String(getBody(), StandardCharsets.UTF_8);
	}

	/**
	 * @return the parameters of an application/x-www-form-urlencoded body
	 */
	public Map<String, List<String>> getFormParameters() throws IOException {
		return parseForm(getBodyText());
	}

	public boolean isAnswered() {
		return mAnswered;
	}

	public void respond(final int status, final String contentType, final byte[] body) throws IOException {
		mAnswered = true;
		if (contentType != null) {
			mExchange.getResponseHeaders().set("Content-Type", contentType);
		}
		if (body == null || body.length == 0 || "HEAD".equals(getMethod())) {
			mExchange.sendResponseHeaders(status, -1);
		} else {
			mExchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = mExchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	public void respondJson(final int status, final String json) throws IOException {
		respond(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * An answer without a body, e.g. 204.
	 */
	public void respondEmpty(final int status) throws IOException {
		respond(status, null, null);
	}

	public void setResponseHeader(final String name, final String value) {
		mExchange.getResponseHeaders().set(name, value);
	}

	public static Map<String, List<String>> parseForm(final String encoded) {
		final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
		if (encoded == null || encoded.length() == 0) {
			return parameters;
		}
		for (String pair : encoded.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			final int equals = pair.indexOf('=');
			final String name = decode(equals < 0 ? pair : pair.substring(0, equals));
			final String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
			List<String> values = parameters.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				parameters.put(name, values);
			}
			values.add(value);
		}
		return parameters;
	}

	/**
	 * Form decoding ("+" is a space); text that isn't valid percent-encoding is kept as it is.
	 */
	public static String decode(final String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
