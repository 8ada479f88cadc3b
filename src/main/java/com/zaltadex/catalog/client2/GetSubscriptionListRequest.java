package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.SubscriptionListDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

/**
 * {@link Request} object that may be used to create a request capable of retrieving a {@link SubscriptionListDTO} object from the Catalog
 * Service. The request is made to the URL <catalog-uri>/subscription
 */
public class GetSubscriptionListRequest extends CatalogRequest<SubscriptionListDTO>
{

	/**
	 * All three filters are optional, and a null value leaves its parameter out of the URL.
	 */
	private final String language;
	private final Boolean showAll;
	private final SubscriptionDTO.SubscriptionStatus status;

	/**
	 * Creates an instance of this class using the specified builder.
	 * 
	 * @param builder
	 *            The builder used to construct instances of this class.
	 */
	protected GetSubscriptionListRequest(final GetConfigurationRequestBuilder builder)
	{
		super(builder);
		this.language = builder.language;
		this.showAll = builder.showAll;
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
		// The path is just subscription, with no ID after it.
		url.appendPathElement("subscription");
		if (language != null)
		{
			url.addParam(new EnhancedNameValuePair("language", language));
		}
		// Boolean rather than boolean gives three states: null omits showAll, while false is sent
		// explicitly as showAll=false.
		if (showAll != null)
		{
			url.addParam(new EnhancedNameValuePair("showAll", this.showAll));
		}
		if(this.status != null)
		{
			// The status is sent as whatever its toString() returns, so changing that enum's
			// string form changes the request.
			url.addParam(new EnhancedNameValuePair("status", this.status.toString()));
		}
		return url;
	}

	/**
	 * A concrete builder implementation used to construct instances of the {@link GetSubscriptionListRequest} class.
	 */
	public static class GetConfigurationRequestBuilder extends AbstractCatalogRequestBuilder<SubscriptionListDTO, GetSubscriptionListRequest, GetConfigurationRequestBuilder>
	{
		private String language;
		private Boolean showAll;
		private SubscriptionDTO.SubscriptionStatus status;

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
		 * Sets the showAll parameter.
		 * 
		 * @param showAll
		 *            The showAll parameter value.
		 * @return A reference to the current builder object.
		 */
		public GetConfigurationRequestBuilder showAll(final Boolean showAll)
		{
			// Passing null clears the flag, so the parameter is omitted again.
			this.showAll = showAll;
			return self();
		}

		/**
		 * Sets the showAll parameter to true.
		 * 
		 * @return A reference to the current builder object.
		 */
		public GetConfigurationRequestBuilder showAll()
		{
			// Shortcut for showAll(Boolean.TRUE).
			this.showAll = true;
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
		
		@Override
		protected GetConfigurationRequestBuilder self()
		{
			return this;
		}

		@Override
		protected GetSubscriptionListRequest construct()
		{
			return new GetSubscriptionListRequest(this);
		}
	}

}
