/*
 * Contract for building subscription response DTOs: one method handles a single store subscription
 * under a by-id request, the other wraps a list of them under a store listing request.
 */
package com.zaltadex.catalog.rest.dto.subscription;

import com.zaltadex.catalog.rest.api.subscription.GetStoreSubscriptionsRequest;
import com.zaltadex.catalog.rest.api.subscription.GetSubscriptionByIdRequest;
import com.zaltadex.catalog.rest.dom.catalog.StoreSubscription;

import java.util.List;

public interface SubscriptionDTOHelper {
	public SubscriptionDTO prepareSubscriptionDTO(GetSubscriptionByIdRequest request, StoreSubscription sub);
	public SubscriptionsDTO prepareSubscriptionsDTO(GetStoreSubscriptionsRequest baseRequest, List<StoreSubscription> listSub);
}
