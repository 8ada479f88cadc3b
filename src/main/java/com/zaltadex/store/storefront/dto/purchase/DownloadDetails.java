package com.zaltadex.store.storefront.dto.purchase;

import java.io.Serializable;

/**
 * Download allowance of a purchase: how many downloads remain.
 */
public class DownloadDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	private int remaining;

	public int getRemaining() {
		return remaining;
	}
}
