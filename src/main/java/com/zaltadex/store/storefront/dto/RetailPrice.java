/*
 * Holds a price quote as three mutable fields (catalog price ID, amount and currency) and can make
 * an independent copy of itself.
 */
package com.zaltadex.store.storefront.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A quoted retail price: the catalog price ID, its amount and its currency.
 */
public class RetailPrice implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String id;

	private BigDecimal amount;

	private String currency;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * super.clone copies the three references. String and BigDecimal are immutable, so setters
	 * called on the copy never change the original. The class implements Cloneable, so the catch
	 * cannot run.
	 */
	@Override
	public RetailPrice clone() {
		try {
			return (RetailPrice) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
