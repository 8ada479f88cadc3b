/*
 * Holds the id of an encoding, bound to the JSON key "id", with equality and hash code based on
 * that id alone, so two codecs with the same id match in sets and maps.
 */
package com.zaltadex.catalog.rest.dto.availability;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The encoding an item is sold in; its id is the purchase's encoding id.
 */
public class CodecDTO implements Serializable {

	private static final long serialVersionUID = -6460563474939437870L;

	private String id;

	public CodecDTO() {}

	public CodecDTO(CodecDTO codec) {
		this.id = codec.id;
	}

	@JsonProperty("id")
	public String getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Matching on the exact class keeps a subclass instance from ever equaling a CodecDTO.
		if (obj == null || getClass() != obj.getClass())
			return false;
		CodecDTO other = (CodecDTO) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}
}
