/*
 * Immutable HTTP name/value pair that turns int, long, boolean and double values into strings at
 * construction, so getValue just returns the stored text.
 */
package com.zaltadex.common.http.client;

import com.onmobile.apache.http.NameValuePair;

import java.util.Locale;

public class EnhancedNameValuePair implements NameValuePair {

	private final String m_name;
	private final String m_value;

	public EnhancedNameValuePair(final String name, final String value) {
		m_name = name;
		m_value = value;
	}

	public EnhancedNameValuePair(final String name, final int value) {
		m_name = name;
		m_value = Integer.toString(value);
	}

	public EnhancedNameValuePair(final String name, final long value) {
		m_name = name;
		m_value = Long.toString(value);
	}

	public EnhancedNameValuePair(final String name, final boolean value) {
		m_name = name;
		m_value = Boolean.toString(value);
	}

	public EnhancedNameValuePair(final String name, final double value) {
		m_name = name;
		// Doubles keep two decimals with a dot separator whatever the default locale, e.g. 1.5
		// becomes "1.50" and 3.14159 becomes "3.14".
		m_value = String.format(Locale.US, "%.2f", value);
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public String getValue() {
		return m_value;
	}
}
