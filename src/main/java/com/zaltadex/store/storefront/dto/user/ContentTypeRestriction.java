package com.zaltadex.store.storefront.dto.user;

import com.zaltadex.store.storefront.dto.ContentItemType;

import java.util.EnumSet;

/**
 * Restricts a credit to the content item types listed in "values".
 */
public class ContentTypeRestriction extends Restriction {
	private static final long serialVersionUID = 1L;

	private EnumSet<ContentItemType> values = EnumSet.noneOf(ContentItemType.class);

	public EnumSet<ContentItemType> getContentTypes() {
		return values;
	}
}
