package com.zaltadex.store.storefront.dto.purchase;

import java.io.Serializable;

/**
 * Result of the full purchase history request (/user/purchase/history). No caller reads its
 * contents.
 */
public class PurchaseHistory implements Serializable {
	private static final long serialVersionUID = 1L;
}
