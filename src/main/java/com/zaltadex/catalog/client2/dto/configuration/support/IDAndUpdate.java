package com.zaltadex.catalog.client2.dto.configuration.support;

import com.zaltadex.catalog.rest.dto.configuration.UpdateDTO;

/**
 * An id with the date it was last updated: the catalog's UpdateDTO, as the base of the
 * configuration entries.
 */
public class IDAndUpdate extends UpdateDTO {

	private static final long serialVersionUID = 4001402519307290263L;
}
