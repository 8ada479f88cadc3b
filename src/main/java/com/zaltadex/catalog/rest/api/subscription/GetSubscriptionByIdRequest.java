package com.zaltadex.catalog.rest.api.subscription;

import com.zaltadex.catalog.rest.api.SingleItemRequestBase;

/**
 * Asks for one subscription of a store.
 */
public class GetSubscriptionByIdRequest extends SingleItemRequestBase {
}
