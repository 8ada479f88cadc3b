/*
 * Carries one subscription offered by the store: its id, type, name, description, period, price
 * and a banner named next. The getters only return the fields, which keep their defaults (0 or
 * null) when nothing sets them.
 */
package com.zaltadex.catalog.client2.dto;

import com.zaltadex.catalog.client2.dto.banner.BannerDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;

import java.io.Serializable;

/**
 * A subscription offered by the store.
 */
public class SubscriptionDTO implements Serializable {

	private static final long serialVersionUID = 6236542591587356339L;

	/**
	 * RINGBACK is the only subscription type declared, so the type field can hold no other value
	 * but null.
	 */
	public enum SubscriptionType {
		RINGBACK
	}

	/**
	 * The state of a user's subscription, which picks the texts the catalog answers with.
	 */
	public enum SubscriptionStatus {
		EMPTY,
		NEW,
		ACTIVE,
		CANCELED
	}

	private long id;
	private SubscriptionType type;
	private String name;
	private String description;
	private PeriodDTO period;
	private RetailPriceDTO retailPrice;
	private BannerDTO next;

	public long getID() {
		return id;
	}

	public SubscriptionType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public PeriodDTO getPeriod() {
		return period;
	}

	public RetailPriceDTO getRetailPrice() {
		return retailPrice;
	}

	public BannerDTO getNext() {
		return next;
	}
}
