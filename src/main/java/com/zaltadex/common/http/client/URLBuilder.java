package com.zaltadex.common.http.client;

import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.utils.URLEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a URL from a scheme, a host, an optional port, path elements and query parameters.
 * <p>
 * Each path element is percent-encoded as one segment (unless added with encode false); null and empty elements are skipped. The
 * path always ends with "?", followed by the parameters in the order they were added (a name may
 * repeat), encoded as UTF-8 form values: http://host/a/b?x=1&amp;y=2, or http://host/a/b? with no
 * parameters.
 */
public class URLBuilder {

	private static final String CHARSET = "UTF-8";

	private final HTTPScheme mScheme;
	private final String mHost;
	private final Integer mPort;
	private final List<String> mPathElements = new ArrayList<String>();
	private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

	public URLBuilder(final HTTPScheme scheme, final String host) {
		mScheme = scheme;
		mHost = host;
		mPort = null;
	}

	public URLBuilder(final HTTPScheme scheme, final String host, final int port) {
		mScheme = scheme;
		mHost = host;
		mPort = port;
	}

	public URLBuilder appendPathElement(final String element) {
		return appendPathElement(element, true);
	}

	/** As appendPathElement(String); with encode false the element is taken as it is, already encoded. */
	public URLBuilder appendPathElement(final String element, final boolean encode) {
		if (element != null && element.length() != 0) {
			try {
				// URLEncoder writes a space as "+", which only means a space in a query.
				mPathElements.add(encode ? URLEncoder.encode(element, CHARSET).replace("+", "%20") : element);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return this;
	}

	public URLBuilder appendPathElements(final String... elements) {
		for (String element : elements) {
			appendPathElement(element);
		}
		return this;
	}

	public URLBuilder addParam(final NameValuePair param) {
		mParams.add(param);
		return this;
	}

	@Override
	public String toString() {
		final StringBuilder url = new StringBuilder();
		url.append(mScheme.getScheme()).append("://").append(mHost);
		if (mPort != null) {
			url.append(':').append(mPort.intValue());
		}
		for (String element : mPathElements) {
			url.append('/').append(element);
		}
		return url.append('?').append(URLEncodedUtils.format(mParams, CHARSET)).toString();
	}
}
