package com.zaltadex.catalog.rest.dto.subscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A number of items a subscription gives, limited by its restrictions.
 */
public class CreditDTO implements Serializable {

	private static final long serialVersionUID = -1671646700493497813L;

	private int count;
	private List<RestrictionDTO> restrictions = new ArrayList<RestrictionDTO>();

	@JsonProperty("count")
	public int getCount() {
		return count;
	}

	@JsonProperty("count")
	public void setCount(int count) {
		this.count = count;
	}

	@JsonProperty("restrictions")
	public List<RestrictionDTO> getRestrictions() {
		return restrictions;
	}

	@JsonProperty("restrictions")
	public void setRestrictions(List<RestrictionDTO> restrictions) {
		this.restrictions = restrictions;
	}
}
