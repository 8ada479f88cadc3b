package com.zaltadex.store.storefront.dto.payment;

import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;

import java.io.Serializable;

/**
 * Result of a purchase: the purchase ID (the transaction ID used for the download) and, when a
 * credit paid for it, that credit's updated record.
 */
public class Purchase implements Serializable {
	private static final long serialVersionUID = 1L;

	private String purchaseId;

	private CreditSummaryRecord creditUsedData;

	public String getPurchaseID() {
		return purchaseId;
	}

	public CreditSummaryRecord getCreditUsedData() {
		return creditUsedData;
	}
}
