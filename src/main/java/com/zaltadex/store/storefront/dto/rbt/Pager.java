package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;

/**
 * Paging information of a {@link CallerList}. No caller reads its contents.
 */
public class Pager implements Serializable {
	private static final long serialVersionUID = 1L;
}
