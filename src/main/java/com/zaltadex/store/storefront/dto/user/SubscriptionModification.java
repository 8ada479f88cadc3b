package com.zaltadex.store.storefront.dto.user;

import com.zaltadex.store.storefront.dto.RetailPrice;

import java.io.Serializable;

/**
 * Body of a subscription change: a new subscription (catalog ID, automatic renewal, retail price)
 * or a status change such as "canceled". Unset fields are left out of the JSON.
 */
public class SubscriptionModification implements Serializable {
	private static final long serialVersionUID = 1L;

	private Boolean automaticRenewal;

	private Integer catalogSubscriptionId;

	private RetailPrice retailPrice;

	private String status;

	public void setAutomaticRenewal(boolean automaticRenewal) {
		this.automaticRenewal = automaticRenewal;
	}

	public void setCatalogSubscriptionID(int catalogSubscriptionID) {
		this.catalogSubscriptionId = catalogSubscriptionID;
	}

	public void setRetailPrice(RetailPrice retailPrice) {
		this.retailPrice = retailPrice;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
