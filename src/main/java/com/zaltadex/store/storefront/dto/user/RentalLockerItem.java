package com.zaltadex.store.storefront.dto.user;

import java.io.Serializable;

/**
 * An item in the user's rental locker (/user/rental/). No caller reads its contents.
 */
public class RentalLockerItem implements Serializable {
	private static final long serialVersionUID = 1L;
}
