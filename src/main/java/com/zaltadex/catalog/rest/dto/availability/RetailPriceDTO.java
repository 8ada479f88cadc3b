/*
 * Holds a price as id, double amount and currency, bound to JSON keys of the same names, with a
 * copy constructor and value equality over all three fields.
 */
package com.zaltadex.catalog.rest.dto.availability;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A price of an item in one currency; the id is its price code.
 */
public class RetailPriceDTO implements Serializable {

	private static final long serialVersionUID = 2203418906802960214L;

	private String id;
	private double amount;
	private String currency;

	public RetailPriceDTO() {}

	public RetailPriceDTO(RetailPriceDTO retailPrice) {
		this.id = retailPrice.id;
		this.amount = retailPrice.amount;
		this.currency = retailPrice.currency;
	}

	@JsonProperty("id")
	public String getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty("amount")
	public double getAmount() {
		return amount;
	}

	@JsonProperty("amount")
	public void setAmount(double amount) {
		this.amount = amount;
	}

	@JsonProperty("currency")
	public String getCurrency() {
		return currency;
	}

	@JsonProperty("currency")
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Each field enters as result = 31 * result + h, so with amount 0.0 and both strings null
		// the hash is 31, then 961, then 29791.
		int result = 1;
		// The amount is hashed through its raw bits, folding the high 32 bits into the low ones,
		// matching equals so equal prices hash alike.
		final long bits = Double.doubleToLongBits(amount);
		result = prime * result + (int) (bits ^ (bits >>> 32));
		result = prime * result + ((currency == null) ? 0 : currency.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		RetailPriceDTO other = (RetailPriceDTO) obj;
		// Comparing raw bits rather than using == makes NaN equal to itself and tells 0.0 from
		// -0.0, keeping equals consistent with hashCode.
		return Double.doubleToLongBits(amount) == Double.doubleToLongBits(other.amount)
				&& (currency == null ? other.currency == null : currency.equals(other.currency))
				&& (id == null ? other.id == null : id.equals(other.id));
	}
}
