package com.zaltadex.catalog.rest.dto.subscription;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Limits a credit to the listed values: content item ids, or item types.
 */
public class RestrictionDTO implements Serializable {

	private static final long serialVersionUID = 2946207271367766113L;

	/**
	 * The kinds of restriction; the type is written as the lower-cased name, e.g. "item_type".
	 */
	public enum RestrictionType {
		CONTENT_ITEM,
		ITEM_TYPE
	}

	private String type;
	private List<String> values;

	@JsonProperty("type")
	public String getType() {
		return type;
	}

	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	@JsonProperty("values")
	public List<String> getValues() {
		return values;
	}

	@JsonProperty("values")
	public void setValues(List<String> values) {
		this.values = values;
	}
}
