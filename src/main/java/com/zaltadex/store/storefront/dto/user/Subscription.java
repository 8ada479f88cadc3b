package com.zaltadex.store.storefront.dto.user;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A subscription of the user. The ID travels as a JSON number (see SubscriptionAdapterFactory);
 * the status is a plain string such as "active" or "canceled".
 */
public class Subscription implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum SubscriptionType {
		RENTAL,
		RINGBACK
	}

	private String id;

	private int catalogSubscriptionId;

	private SubscriptionType type;

	private String status;

	private Date startDate;

	private Date endDate;

	private boolean automaticRenewal;

	private List<CreditSummaryRecord> credits;

	public String getID() {
		return id;
	}

	public int getCatalogSubscriptionID() {
		return catalogSubscriptionId;
	}

	public SubscriptionType getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public boolean isAutomaticRenewal() {
		return automaticRenewal;
	}

	public List<CreditSummaryRecord> getCredits() {
		return credits;
	}
}
