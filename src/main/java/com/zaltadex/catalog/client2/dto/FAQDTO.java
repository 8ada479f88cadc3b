package com.zaltadex.catalog.client2.dto;

/**
 * The FAQ answer; the catalog's own FAQ record, read with the app's Gson.
 */
public class FAQDTO extends com.zaltadex.catalog.rest.dto.FAQDTO {

	private static final long serialVersionUID = -1187337013567358062L;

	private FAQDTO() {
		super(0, null, null);
	}
}
