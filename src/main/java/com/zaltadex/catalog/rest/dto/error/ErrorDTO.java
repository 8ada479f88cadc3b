/*
 * Single error entry sent to REST clients, also usable wherever a ChartableItem is expected. The
 * type is stored as a ChartItemType, converted from its string form on input and back to a string
 * on output. getChartItemType and getId are kept out of JSON.
 */
package com.zaltadex.catalog.rest.dto.error;

import com.zaltadex.catalog.rest.dto.chart.ChartableItem;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class ErrorDTO implements Serializable, ChartableItem {

	public static final String ERROR_TYPE_FIELD = "field";
	public static final String ERROR_TYPE_GLOBAL = "global";

	private static final long serialVersionUID = 2703535563113274433L;

	private ChartItemType type;
	private String name;
	private String code;
	private String message;

	public ErrorDTO() {
	}

	public ErrorDTO(final String type, final String name, final String code, final String message) {
		this.type = ChartItemType.valueOfTypeString(type);
		this.name = name;
		this.code = code;
		this.message = message;
	}

	/**
	 * Jackson binds the JSON "type" string through this overload, and the enum overload serves
	 * Java callers.
	 */
	@JsonProperty("type")
	public void setType(final String type) {
		this.type = ChartItemType.valueOfTypeString(type);
	}

	public void setType(final ChartItemType type) {
		this.type = type;
	}

	/**
	 * The type must be set before this is called, because the method calls getTypeString on the
	 * stored enum.
	 */
	@Override
	public String getType() {

		return getChartItemType().getTypeString();
	}

	@JsonIgnore
	@Override
	public ChartItemType getChartItemType() {

		return type;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {

		return "ErrorDTO [type=" + type + ", name=" + name + ", code=" + code + ", message=" + message + "]";
	}

	@JsonIgnore
	@Override
	public long getId() {

		// Parses the code as a decimal long and falls back to -1 on any failure. For example, "42"
		// gives 42, while "FIELD_0001" or a null code gives -1.
		long id = -1;
		try {
			id = Long.parseLong(getCode());
		} catch (Exception e) {
			// swallow exception
		}
		return id;
	}

}
