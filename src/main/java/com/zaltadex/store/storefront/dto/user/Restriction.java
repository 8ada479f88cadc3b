package com.zaltadex.store.storefront.dto.user;

import java.io.Serializable;

/**
 * Base of the restrictions on a credit. Gson picks the subclass by the "type" tag registered in
 * GsonFactory: "item_type" or "content_item".
 */
public abstract class Restriction implements Serializable {
	private static final long serialVersionUID = 1L;
}
