package com.zaltadex.store.storefront.dto.user;

import java.io.Serializable;

/**
 * Purchase details of a {@link com.zaltadex.store.storefront.dto.purchase.PurchaseEx}. No caller
 * reads its contents.
 */
public class PurchaseDetails implements Serializable {
	private static final long serialVersionUID = 1L;
}
