package com.zaltadex.catalog.rest.api.subscription;

import com.zaltadex.catalog.rest.api.SingleItemRequestBase;

/**
 * Asks for the subscriptions a store offers.
 */
public class GetStoreSubscriptionsRequest extends SingleItemRequestBase {
}
