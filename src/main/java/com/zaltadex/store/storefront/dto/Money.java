/*
 * An amount and a currency with getters but no setters; equals and hashCode both combine the two
 * fields null-safely, so equal objects hash alike.
 */
package com.zaltadex.store.storefront.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An amount in a currency. Equal when both amount and currency are equal.
 */
public class Money implements Serializable {
	private static final long serialVersionUID = 1L;

	private BigDecimal amount;

	private String currency;

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((amount == null) ? 0 : amount.hashCode());
		result = prime * result + ((currency == null) ? 0 : currency.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof, unlike a getClass check, lets a subclass of Money equal a Money whose two
		// fields match.
		if (!(obj instanceof Money)) {
			return false;
		}
		Money other = (Money) obj;
		// BigDecimal.equals also compares scale, so 1.0 and 1.00 with the same currency are not
		// equal.
		return (amount == null ? other.amount == null : amount.equals(other.amount))
				&& (currency == null ? other.currency == null : currency.equals(other.currency));
	}
}
