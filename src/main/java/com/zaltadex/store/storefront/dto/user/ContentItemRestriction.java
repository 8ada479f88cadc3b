package com.zaltadex.store.storefront.dto.user;

/**
 * Restricts a credit to given content items. No caller reads the items.
 */
public class ContentItemRestriction extends Restriction {
	private static final long serialVersionUID = 1L;
}
