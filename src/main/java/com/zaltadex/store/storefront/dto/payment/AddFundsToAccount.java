package com.zaltadex.store.storefront.dto.payment;

import com.zaltadex.store.storefront.dto.Money;

import java.io.Serializable;

/**
 * Result of adding funds to the user's account: the amount added. Empty when the Storefront
 * answers 204.
 */
public class AddFundsToAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private Money added;

	public Money getAdded() {
		return added;
	}
}
