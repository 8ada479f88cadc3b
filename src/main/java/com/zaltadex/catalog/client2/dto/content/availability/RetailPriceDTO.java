/*
 * Holds one price as a BigDecimal amount in a named currency, with an optional discount. The copy
 * constructor copies each field reference one by one, so the copy shares the same Discount object
 * and amount.
 */
package com.zaltadex.catalog.client2.dto.content.availability;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A price of an item in one currency; a bundle price also carries the discount it gives.
 */
public class RetailPriceDTO implements Serializable {

	private static final long serialVersionUID = -4434766012493373117L;

	/**
	 * The amount saved.
	 */
	public static class Discount implements Serializable {

		private static final long serialVersionUID = 5573390049183429390L;

		private BigDecimal amount;

		public BigDecimal getAmount() {
			return amount;
		}
	}

	private String id;
	private BigDecimal amount;
	private String currency;
	/**
	 * Stays null when no discount was set, so callers reading getDiscount must expect null.
	 */
	private Discount discount;

	public RetailPriceDTO() { }

	public RetailPriceDTO(RetailPriceDTO origObj) {
		this.id = origObj.id;
		this.amount = origObj.amount;
		this.currency = origObj.currency;
		this.discount = origObj.discount;
	}

	public String getID() {
		return id;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public Discount getDiscount() {
		return discount;
	}
}
