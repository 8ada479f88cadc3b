package com.zaltadex.catalog.client2.dto.content.availability;

import java.io.Serializable;

/**
 * The encoding an item is sold in; its id is the purchase's encoding id.
 */
public class CodecDTO implements Serializable {

	private static final long serialVersionUID = -1958567717937395014L;

	private String id;

	public CodecDTO() { }

	public CodecDTO(CodecDTO origObj) {
		this.id = origObj.id;
	}

	public String getID() {
		return id;
	}
}
