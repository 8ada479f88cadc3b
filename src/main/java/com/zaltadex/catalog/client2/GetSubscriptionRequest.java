package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

/**
 * {@link Request} object that may be used to create a request capable of retrieving a {@link SubscriptionDTO} object from the Catalog Service.
 * The request is made to the URL <catalog-uri>/subscription/<subscription-id>
 */
public class GetSubscriptionRequest extends CatalogRequest<SubscriptionDTO>
{

	/**
	 * Primitive here, while the builder holds a Long so that an unset ID can be detected.
	 */
	private final long subscriptionID;
	private final String language;
	private final SubscriptionDTO.SubscriptionStatus status;
	
	/**
	 * Creates an instance of this class using the specified builder.
	 * 
	 * @param builder
	 *            The builder used to construct instances of this class.
	 */
	protected GetSubscriptionRequest(final GetConfigurationRequestBuilder builder)
	{
		super(builder);
		// Unboxes the builder's Long. If no ID was set this throws NullPointerException, so
		// subscriptionID() must be called before construction.
		this.subscriptionID = builder.subscriptionID;
		this.language = builder.language;
		this.status = builder.status;
	}

	/**
	 * Retrieves a new builder object that may be used to construct instances of this class.
	 * 
	 * @return A {@link GetConfigurationRequestBuilder} object.
	 */
	public static GetConfigurationRequestBuilder request()
	{
		return new GetConfigurationRequestBuilder();
	}

	@Override
	protected URLBuilder getURL()
	{
		URLBuilder url = super.getURL();
		// The ID is written in decimal, so an ID of 42 gives the path subscription/42.
		url.appendPathElement("subscription").appendPathElement(Long.toString(this.subscriptionID));
		if (this.language != null)
		{
			url.addParam(new EnhancedNameValuePair("language", language));
		}
		if(this.status != null)
		{
			url.addParam(new EnhancedNameValuePair("status", this.status.toString()));
		}
		return url;
	}

	/**
	 * A concrete builder implementation used to construct instances of the {@link GetSubscriptionRequest} class.
	 */
	public static class GetConfigurationRequestBuilder extends AbstractCatalogRequestBuilder<SubscriptionDTO, GetSubscriptionRequest, GetConfigurationRequestBuilder>
	{
		private String language;
		/**
		 * Stays null until subscriptionID() is called, which is what validate() checks.
		 */
		private Long subscriptionID;
		private SubscriptionDTO.SubscriptionStatus status;

		/**
		 * Set the subscription id of the subscription that will be requested.
		 * 
		 * @param itemID
		 *            The subscription id of the item that we are requesting from the Catalog Service.
		 * @return A reference to the current builder object.
		 */
		public GetConfigurationRequestBuilder subscriptionID(final long itemID)
		{
			this.subscriptionID = itemID;
			return self();
		}

		/**
		 * Sets the language that will be requested.
		 * 
		 * @param language
		 *            The language that has been requested.
		 * @return A reference to the current builder object.
		 */
		@Override
		public GetConfigurationRequestBuilder language(final String language)
		{
			this.language = language;
			return self();
		}

		/**
		 * Sets the status parameter of the request.
		 * 
		 * @param status
		 *            The status parameter value.
		 * @return A reference to the current builder object.
		 */
		public GetConfigurationRequestBuilder status(final SubscriptionDTO.SubscriptionStatus status)
		{
			this.status = status;
			return self();
		}
		
		/**
		 * Only a missing ID is rejected. Language and status stay optional, and any long value,
		 * including 0 or a negative, passes.
		 */
		@Override
		public void validate()
		{
			if (this.subscriptionID == null)
			{
				throw new IllegalStateException("A subscription id must be specified.");
			}
		}


		@Override
		protected GetConfigurationRequestBuilder self()
		{
			return this;
		}

		@Override
		protected GetSubscriptionRequest construct()
		{
			return new GetSubscriptionRequest(this);
		}
	}

}
