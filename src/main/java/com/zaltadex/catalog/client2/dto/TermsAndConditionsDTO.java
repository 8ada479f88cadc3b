package com.zaltadex.catalog.client2.dto;

/**
 * The terms and conditions answer; the catalog's own record, read with the app's Gson.
 */
public class TermsAndConditionsDTO extends com.zaltadex.catalog.rest.dto.TermsAndConditionsDTO {

	private static final long serialVersionUID = 2949519826356180569L;
}
