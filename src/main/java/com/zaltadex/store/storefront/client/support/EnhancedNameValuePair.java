/*
 * NameValuePair whose typed constructors turn numbers, booleans and decimals into strings once, at
 * construction.
 */
package com.zaltadex.store.storefront.client.support;

import com.onmobile.apache.http.NameValuePair;

import java.math.BigDecimal;
import java.util.Locale;

public class EnhancedNameValuePair implements NameValuePair {

	private String m_name;
	private String m_value;

	public EnhancedNameValuePair(String name, String value) {
		m_name = name;
		m_value = value;
	}

	public EnhancedNameValuePair(String name, int value) {
		m_name = name;
		m_value = Integer.toString(value);
	}

	public EnhancedNameValuePair(String name, long value) {
		m_name = name;
		m_value = Long.toString(value);
	}

	public EnhancedNameValuePair(String name, boolean value) {
		m_name = name;
		m_value = Boolean.toString(value);
	}

	public EnhancedNameValuePair(String name, double value) {
		m_name = name;
		// Always two decimals with a dot, whatever the default locale, and no digit grouping:
		// 1234.5 gives "1234.50" and 3.0 gives "3.00".
		m_value = String.format(Locale.US, "%.2f", value);
	}

	public EnhancedNameValuePair(String name, BigDecimal value) {
		m_name = name;
		// The plain form avoids exponent notation: new BigDecimal("1E+3") gives "1000".
		m_value = value.toPlainString();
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
