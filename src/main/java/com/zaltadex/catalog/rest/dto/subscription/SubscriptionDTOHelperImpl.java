/*
 * Turns stored subscriptions into response DTOs for one request's store, language and user. Both
 * public entry points go through prepareLocalSubscriptionDTO, which fills the base fields, period,
 * store price and credits in prepareDTO and then sets the localized name and description. A
 * positive nextSuccess adds a banner loaded through the injected banner service and also switches
 * credit restrictions from item types to content item ids.
 */
package com.zaltadex.catalog.rest.dto.subscription;

import com.zaltadex.catalog.client2.dto.SubscriptionDTO.SubscriptionStatus;
import com.zaltadex.catalog.rest.api.SingleItemRequestBase;
import com.zaltadex.catalog.rest.api.banner.GetBannerBaseByIdRequest;
import com.zaltadex.catalog.rest.api.subscription.GetStoreSubscriptionsRequest;
import com.zaltadex.catalog.rest.api.subscription.GetSubscriptionByIdRequest;
import com.zaltadex.catalog.rest.dom.catalog.StoreSubscription;
import com.zaltadex.catalog.rest.dom.catalog.StoreSubscriptionPrice;
import com.zaltadex.catalog.rest.dom.catalog.Subscription;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCredit;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCreditContentItem;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCreditContentType;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionTranslation;
import com.zaltadex.catalog.rest.dto.BannerBaseDTO;
import com.zaltadex.catalog.rest.dto.availability.RetailPriceDTO;
import com.zaltadex.catalog.rest.services.impl.banner.BannerBaseService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class SubscriptionDTOHelperImpl implements SubscriptionDTOHelper {

	private static final Logger log = Logger.getLogger(SubscriptionDTOHelperImpl.class);

	private BannerBaseService baseBannerService;

	/**
	 * Keeps the input order, and every element is converted with the same request. An empty list
	 * gives a DTO with an empty item list.
	 */
	@Override
	public SubscriptionsDTO prepareSubscriptionsDTO(final GetStoreSubscriptionsRequest request, final List<StoreSubscription> storeSubscriptions) {
		SubscriptionsDTO result = new SubscriptionsDTO();
		List<SubscriptionDTO> items = new ArrayList<SubscriptionDTO>();
		for (StoreSubscription storeSubscription : storeSubscriptions) {
			items.add(prepareLocalSubscriptionDTO(request, storeSubscription));
		}
		result.setItems(items);
		return result;
	}

	/**
	 * Shared path for list and single lookups: the base fields are filled first, then the name and
	 * description for request.getLanguage() are set on the same DTO.
	 */
	private SubscriptionDTO prepareLocalSubscriptionDTO(final SingleItemRequestBase request, final StoreSubscription subscription) {
		SubscriptionDTO dto = prepareDTO(request, subscription);
		setSubscriptionNameAndDescription(subscription, dto, request.getLanguage());
		return dto;
	}
	
	@Override
	public SubscriptionDTO prepareSubscriptionDTO(final GetSubscriptionByIdRequest request, final StoreSubscription subscription) {
		return prepareLocalSubscriptionDTO(request,subscription);
	}
	
	private SubscriptionDTO prepareDTO(final SingleItemRequestBase request,
			final StoreSubscription subscription) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// concurrent requests. The availability date is rendered as a year-month-day, 24-hour
		// timestamp string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SubscriptionDTO result = new SubscriptionDTO();
		result.setID(subscription.getSubscription().getID());
		result.setType(subscription.getSubscription().getType());
		result.setAutomaticRenewal(subscription.getSubscription().isAutomaticRenewal());
		result.setAvailableUntil(formatter.format(subscription.getSubscription().getAvilableUntil()));
		result.setPeriod(preparePeriodDTO(request, subscription.getSubscription()));
		result.setRetailPrice(prepareRetailPriceDTOList(request, subscription.getSubscription()));
		result.setCredits(prepareCreditsDTOList(request, subscription));
		result.setExternalId(subscription.getExternalId());
		
		// Zero or a negative value leaves next unset. A positive value is used as the id of the
		// banner to load.
		if (subscription.getNextSuccess() > 0) {
			result.setNext(prepareBannerBaseDTO(request, subscription, subscription.getNextSuccess()));
		}
		
		return result;
	}

	/**
	 * Only the first translation whose language equals the request language is used. If none
	 * matches, name and description stay unset on the DTO.
	 */
	private void setSubscriptionNameAndDescription(final StoreSubscription ss, final SubscriptionDTO dto, final String language) {
		for (SubscriptionTranslation translation : ss.getSubscription().getTranslations()) {
			if (!translation.getLanguage().equals(language)) {
				continue;
			}
			// A null status is handled as ACTIVE. A non-null status must match a
			// SubscriptionStatus constant name exactly, or valueOf throws
			// IllegalArgumentException.
			SubscriptionStatus status = ss.getStatus() != null ? SubscriptionStatus.valueOf(ss.getStatus()) : SubscriptionStatus.ACTIVE;
			switch (status) {
			// For EMPTY, NEW and CANCELED the alternate texts are preferred, falling back field by
			// field to the regular text when the alternate is null. So a translation with only a
			// new name still gets its regular description.
			case EMPTY:
			case NEW:
			case CANCELED:
				dto.setName(translation.getNameNew() == null ? translation.getName() : translation.getNameNew());
				dto.setDescription(translation.getDescriptionNew() == null ? translation.getDescription() : translation.getDescriptionNew());
				break;
			default:
				dto.setName(translation.getName());
				dto.setDescription(translation.getDescription());
			}
			break;
		}
	}

	/**
	 * Builds a banner lookup that carries the caller's user, language and store, so the banner is
	 * resolved in the same context as the subscription.
	 */
	private BannerBaseDTO prepareBannerBaseDTO(SingleItemRequestBase request, StoreSubscription subscription, long bannerId) {
		GetBannerBaseByIdRequest bannrequest = new GetBannerBaseByIdRequest();
		bannrequest.setId(bannerId);
		bannrequest.setUserId(request.getUserId());
		bannrequest.setLanguage(request.getLanguage());
		bannrequest.setStoreId(request.getStoreId());
		// The service result is cast, so it must be a BannerBaseDTO for this request type, or a
		// ClassCastException is thrown.
		return (BannerBaseDTO) baseBannerService.execute(bannrequest);
	}

	private PeriodDTO preparePeriodDTO(final SingleItemRequestBase request, final Subscription subscription) {
		PeriodDTO result = new PeriodDTO();
		result.setLength(subscription.getPeriodLength());
		result.setUnit(subscription.getPeriodUnit());
		return result;
	}

	/**
	 * Takes the first price entry whose store id equals the request's store id. With no match, the
	 * returned DTO is empty rather than null.
	 */
	private RetailPriceDTO prepareRetailPriceDTOList(final SingleItemRequestBase request, final Subscription subscription) {
		RetailPriceDTO result = new RetailPriceDTO();
		for (StoreSubscriptionPrice storeSubscriptionPrice : subscription.getStoreSubscriptionPrices()) {
			if (storeSubscriptionPrice.getStoreId() == request.getStoreId()) {
				result.setId(storeSubscriptionPrice.getPricecode().getPricecode());
				result.setAmount(storeSubscriptionPrice.getRetailPrice().doubleValue());
				result.setCurrency(storeSubscriptionPrice.getCurrency());
				break;
			}
		}
		return result;
	}

	/**
	 * Builds one CreditDTO per credit, each with exactly one restriction. For example, with
	 * nextSuccess at zero, a credit with count 3 and content types Album and Track gives count 3
	 * and a restriction whose values are album and track.
	 */
	private List<CreditDTO> prepareCreditsDTOList(final SingleItemRequestBase request, StoreSubscription storeSubscription) {
		List<CreditDTO> result = new ArrayList<CreditDTO>();
		CreditDTO creditDTO;
		for (SubscriptionCredit subscriptionCredit : storeSubscription.getSubscription().getCredits()) {
			creditDTO = new CreditDTO();
			List<RestrictionDTO> restrictions = new ArrayList<RestrictionDTO>();
			RestrictionDTO r = new RestrictionDTO();

			// Uses the same nextSuccess test as prepareDTO: subscriptions with a next banner
			// restrict credits to specific content item ids, and all others to lowercased content
			// types.
			if (storeSubscription.getNextSuccess() > 0) {
				r.setType(RestrictionDTO.RestrictionType.CONTENT_ITEM.toString().toLowerCase());
				List<String> contentItems = this.getRestrictionContentItems(subscriptionCredit.getContentItems());
				r.setValues(contentItems);
			} else {
				r.setType(RestrictionDTO.RestrictionType.ITEM_TYPE.toString().toLowerCase());
				List<String> contentTypes = this.getRestrictionContentTypes(subscriptionCredit.getContentTypes());
				r.setValues(contentTypes);
			}
			restrictions.add(r);
			
			creditDTO.setRestrictions(restrictions);
			creditDTO.setCount(subscriptionCredit.getCount());
			result.add(creditDTO);
		}
		return result;
	}

	private List<String> getRestrictionContentItems(List<SubscriptionCreditContentItem> contentItems) {
		List<String> contentItemValues = new ArrayList<String>();
		for (SubscriptionCreditContentItem item : contentItems) {
			contentItemValues.add(item.getContentItemId());
		}
		return contentItemValues;
	}

	/**
	 * Lowercases each type, unlike prepareContentTypeDTOList, which returns the same values with
	 * their case unchanged.
	 */
	private List<String> getRestrictionContentTypes(List<SubscriptionCreditContentType> contentTypes) {
		List<String> contentTypeValues = new ArrayList<String>();
		for (SubscriptionCreditContentType type : contentTypes) {
			contentTypeValues.add(type.getContentType().toLowerCase());
		}
		return contentTypeValues;
	}

	public List<String> prepareContentTypeDTOList(final List<SubscriptionCreditContentType> contentTypes) {
		List<String> result = new ArrayList<String>();
		for(SubscriptionCreditContentType contentType: contentTypes){
			result.add(contentType.getContentType());
		}
		return result;
	}

	public BannerBaseService getBaseBannerService() {
		return baseBannerService;
	}

	@Autowired
	public void setBaseBannerService(BannerBaseService baseBannerService) {
		this.baseBannerService = baseBannerService;
	}

}
