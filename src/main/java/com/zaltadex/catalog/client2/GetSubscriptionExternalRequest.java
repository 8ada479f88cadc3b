package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

/**
 * {@link Request} object that may be used to create a request capable of retrieving a {@link SubscriptionDTO} object from the Catalog Service.
 * The request is made to the URL <catalog-uri>/subscription/external/<external-id>
 */
public class GetSubscriptionExternalRequest extends CatalogRequest<SubscriptionDTO>
{

	private final String language;
	private final String externalID;
	
	/**
	 * Creates an instance of this class using the specified builder.
	 * 
	 * @param builder
	 *            The builder used to construct instances of this class.
	 */
	protected GetSubscriptionExternalRequest(final GetConfigurationRequestBuilder builder)
	{
		super(builder);
		// Values are read once at construction, so later changes to the builder do not affect this
		// request.
		this.language = builder.language;
		this.externalID = builder.externalID;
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
		// Produces subscription/external/<externalID>, so an external ID of "abc" gives a path
		// ending in subscription/external/abc.
		url.appendPathElement("subscription").appendPathElement("external").appendPathElement(this.externalID);
		// The language parameter is left out entirely when no language was set.
		if (this.language != null)
		{
			url.addParam(new EnhancedNameValuePair("language", language));
		}
		return url;
	}

	/**
	 * A concrete builder implementation used to construct instances of the {@link GetSubscriptionExternalRequest} class.
	 */
	public static class GetConfigurationRequestBuilder extends AbstractCatalogRequestBuilder<SubscriptionDTO, GetSubscriptionExternalRequest, GetConfigurationRequestBuilder>
	{
		/**
		 * Both fields start null. Language stays optional, while externalID must be set.
		 */
		private String language;
		private String externalID;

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
		 * Set the external id of the subscription that will be requested.
		 * 
		 * @param externalID
		 *            The external id of the item that we are requesting from the Catalog Service.
		 * @return A reference to the current builder object.
		 */
		public GetConfigurationRequestBuilder externalID(final String externalID)
		{
			this.externalID = externalID;
			return self();
		}
		
		/**
		 * Only a null external ID is rejected here. An empty string passes this check.
		 */
		@Override
		public void validate()
		{
			if (this.externalID == null)
			{
				throw new IllegalStateException("A external id must be specified.");
			}
		}


		@Override
		protected GetConfigurationRequestBuilder self()
		{
			return this;
		}

		@Override
		protected GetSubscriptionExternalRequest construct()
		{
			return new GetSubscriptionExternalRequest(this);
		}
	}

}
