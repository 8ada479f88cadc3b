package com.zaltadex.common.http.client;

/**
 * An enum to wrap the HTTP Scheme.
 */
public enum HTTPScheme {

	HTTP("http"),
	
	HTTPS("https");
	
	private String m_scheme;

	HTTPScheme(String scheme) {
		m_scheme = scheme;
	}
	
	/**
	 * Returns the lowercase scheme text, e.g. "https" for HTTPS.
	 */
	public String getScheme() {
		return m_scheme;
	}

}
