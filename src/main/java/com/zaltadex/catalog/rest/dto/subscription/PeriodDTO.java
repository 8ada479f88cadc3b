package com.zaltadex.catalog.rest.dto.subscription;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The length of a subscription period, in units such as "month".
 */
public class PeriodDTO implements Serializable {

	private static final long serialVersionUID = 4420950180417437815L;

	private int length;
	private String unit;

	@JsonProperty("length")
	public int getLength() {
		return length;
	}

	@JsonProperty("length")
	public void setLength(int length) {
		this.length = length;
	}

	@JsonProperty("unit")
	public String getUnit() {
		return unit;
	}

	@JsonProperty("unit")
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
