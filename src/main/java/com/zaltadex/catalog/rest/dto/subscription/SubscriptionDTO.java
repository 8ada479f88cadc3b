package com.zaltadex.catalog.rest.dto.subscription;

import com.zaltadex.catalog.rest.dto.BannerBaseDTO;
import com.zaltadex.catalog.rest.dto.availability.RetailPriceDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A subscription offered by a store, with its price there, its credits and the banner to show
 * after subscribing.
 */
public class SubscriptionDTO implements Serializable {

	private static final long serialVersionUID = -2975361394113906396L;

	private long id;
	private String type;
	private boolean automaticRenewal;
	private String availableUntil;
	private PeriodDTO period;
	private RetailPriceDTO retailPrice;
	private List<CreditDTO> credits = new ArrayList<CreditDTO>();
	private String externalId;
	private BannerBaseDTO next;
	private String name;
	private String description;

	@JsonProperty("id")
	public long getID() {
		return id;
	}

	@JsonProperty("id")
	public void setID(long id) {
		this.id = id;
	}

	@JsonProperty("type")
	public String getType() {
		return type;
	}

	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	@JsonProperty("automatic_renewal")
	public boolean isAutomaticRenewal() {
		return automaticRenewal;
	}

	@JsonProperty("automatic_renewal")
	public void setAutomaticRenewal(boolean automaticRenewal) {
		this.automaticRenewal = automaticRenewal;
	}

	@JsonProperty("available_until")
	public String getAvailableUntil() {
		return availableUntil;
	}

	@JsonProperty("available_until")
	public void setAvailableUntil(String availableUntil) {
		this.availableUntil = availableUntil;
	}

	@JsonProperty("period")
	public PeriodDTO getPeriod() {
		return period;
	}

	@JsonProperty("period")
	public void setPeriod(PeriodDTO period) {
		this.period = period;
	}

	@JsonProperty("retail_price")
	public RetailPriceDTO getRetailPrice() {
		return retailPrice;
	}

	@JsonProperty("retail_price")
	public void setRetailPrice(RetailPriceDTO retailPrice) {
		this.retailPrice = retailPrice;
	}

	@JsonProperty("credits")
	public List<CreditDTO> getCredits() {
		return credits;
	}

	@JsonProperty("credits")
	public void setCredits(List<CreditDTO> credits) {
		this.credits = credits;
	}

	@JsonProperty("external_id")
	public String getExternalId() {
		return externalId;
	}

	@JsonProperty("external_id")
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	@JsonProperty("next")
	public BannerBaseDTO getNext() {
		return next;
	}

	@JsonProperty("next")
	public void setNext(BannerBaseDTO next) {
		this.next = next;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("description")
	public String getDescription() {
		return description;
	}

	@JsonProperty("description")
	public void setDescription(String description) {
		this.description = description;
	}
}
