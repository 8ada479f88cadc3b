package com.zaltadex.store.storefront.dto.user;

import java.io.Serializable;
import java.util.Set;

/**
 * A credit of the user: its ID, the number of credits available and what they may be spent on.
 * Equality and hashCode cover all three fields.
 */
public class CreditSummaryRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;

	private int available;

	private Set<Restriction> restrictions;

	public Long getID() {
		return id;
	}

	public int getAvailable() {
		return available;
	}

	public Set<Restriction> getRestrictions() {
		return restrictions;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + available;
		result = prime * result + ((restrictions == null) ? 0 : restrictions.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CreditSummaryRecord other = (CreditSummaryRecord) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& available == other.available
				&& (restrictions == null ? other.restrictions == null : restrictions.equals(other.restrictions));
	}
}
