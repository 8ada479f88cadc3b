/*
 * Adds a fixed namespace prefix to parameter names so that a group of caller-supplied options can
 * be attached to a request without clashing with other parameters. The factory checks the charset
 * once. Each append overload then walks the map and emits one parameter per entry, either as text
 * on a URL or as name-value pairs added to a list or URLBuilder. The text overloads URL-encode
 * both the name and the value; the pair overloads encode only the name and pass the value through
 * as given.
 */
package com.zaltadex.store.storefront.client.support;

import com.zaltadex.common.http.client.URLBuilder;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class NamedSpacedParametersAppender {
	
	private final String m_charset;
	private final String m_namespace;
	
	private NamedSpacedParametersAppender(final String charset, final String namespace) {
		m_charset = charset;
		// The dot is stored with the prefix, so every emitted name reads namespace.key, for
		// example pay.amount.
		m_namespace = namespace + ".";
	}
	
	public static NamedSpacedParametersAppender createAppender(final String charset, final String namespace) {
		
		// Fails early if the charset is not supported.
		Charset.forName(charset);
		return new NamedSpacedParametersAppender(charset, namespace);
	}
	
	/**
	 * Writes into the given builder and returns that same builder. Each entry starts with an
	 * ampersand, so the builder is expected to already hold a query string: with namespace pay and
	 * {amount: "5 00"}, it gains &pay.amount=5+00. An empty map leaves it unchanged.
	 */
	public StringBuilder append(StringBuilder baseURL, Map<String, String> parameters) {
		try {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				
				baseURL.append("&").append(m_namespace).append(URLEncoder.encode(parameter.getKey(), m_charset)).append("=");
				baseURL.append(URLEncoder.encode(parameter.getValue(), m_charset));
			}
		} catch (UnsupportedEncodingException e) {
			throw new Error("'" + m_charset + "' is unsupported, but we already checked for it's presence.", e);
		}
		
		return baseURL;
	}
	
	public String append(String baseURL, Map<String, String> parameters) {
		
		StringBuilder sb = new StringBuilder(baseURL);
		
		try {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				sb.append("&").append(m_namespace).append(URLEncoder.encode(parameter.getKey(), m_charset)).append("=");
				sb.append(URLEncoder.encode(parameter.getValue(), m_charset));
			}
		} catch (UnsupportedEncodingException e) {
			throw new Error("'" + m_charset + "' is unsupported, but we already checked for it's presence.", e);
		}
		
		return sb.toString();		
	}

	public void append(List<NameValuePair> list, Map<String, String> parameters) {
		try {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				list.add(new BasicNameValuePair(m_namespace + URLEncoder.encode(parameter.getKey(), m_charset), 
						parameter.getValue()));
			}
		} catch (UnsupportedEncodingException e) {
			throw new Error("'" + m_charset + "' is unsupported, but we already checked for it's presence.", e);
		}
	}
	
	public void append(URLBuilder url, Map<String, String> parameters) {
		try {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				url.addParam(new BasicNameValuePair(m_namespace + URLEncoder.encode(parameter.getKey(), m_charset), 
						parameter.getValue()));
			}
		} catch (UnsupportedEncodingException e) {
			throw new Error("'" + m_charset + "' is unsupported, but we already checked for it's presence.", e);
		}
	}
}
