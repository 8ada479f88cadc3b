package com.zaltadex.catalog.client2.dto;

import java.io.Serializable;
import java.util.List;

public class RestrictionDTO implements Serializable {

	private static final long serialVersionUID = -2207762633552679330L;
	
	/**
	 * Each constant carries its lowercase wire value, for example ITEM_TYPE is "item_type".
	 */
	public enum RestrictionType {
		CONTENT_ITEM("content_item"),
		ITEM_TYPE("item_type"),
		LABEL("label"),
		CHART("chart");
		
		private String value;
		RestrictionType(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}

	private RestrictionType type;
	/**
	 * Starts as null, and no default list is created.
	 */
	private List<String> values;

	/**
	 * @return the type
	 */
	public RestrictionType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(RestrictionType type) {
		this.type = type;
	}

	/**
	 * @return the values
	 */
	public List<String> getValues() {
		return values;
	}

	/**
	 * @param values
	 *            the values to set
	 */
	public void setValues(List<String> values) {
		this.values = values;
	}


}
