package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.TermsAndConditionsDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;
import com.onmobile.apache.http.message.BasicNameValuePair;

/**
 * A {@link Request} capable of retrieving a {@link TermsAndConditionsDTO} object from the Catalog Service. The request is made to the URL
 * <catalog-uri>/terms
 * <p>
 * Instances of this class are created using {@link GetTermsRequestBuilder}.
 */
public class GetTermsRequest extends CatalogRequest<TermsAndConditionsDTO>
{

	private final Boolean asLink;
	private final String language;

	/**
	 * Creates an instance of this class using the specified builder.
	 * 
	 * @param builder The builder used to construct instances of this class.
	 */
	protected GetTermsRequest(final GetTermsRequestBuilder builder)
	{
		super(builder);
		// Values are read at construction, so builder changes made afterwards do not reach this
		// request.
		this.asLink = builder.asLink;
		this.language = builder.language;
	}

	/**
	 * Retrieves a new builder object that may be used to construct instances of this class.
	 * 
	 * @return A {@link GetTermsRequestBuilder} object.
	 */
	public static GetTermsRequestBuilder request()
	{
		return new GetTermsRequestBuilder();
	}

	@Override
	protected URLBuilder getURL()
	{
		URLBuilder url = super.getURL().appendPathElement("terms");

		if (this.language != null)
		{
			// This request names the parameter lang, unlike the language parameter used by the
			// other requests here.
			url.addParam(new BasicNameValuePair("lang", this.language));
		}

		if (this.asLink != null)
		{
			url.addParam(new EnhancedNameValuePair("link", this.asLink));
		}

		return url;
	}

	/**
	 * Builder used to construct instances of this request.
	 */
	public static class GetTermsRequestBuilder extends AbstractCatalogRequestBuilder<TermsAndConditionsDTO, GetTermsRequest, GetTermsRequestBuilder>
	{
		private String language;
		/**
		 * Starts false, and the setter takes a primitive, so asLink is never null. As a result,
		 * link is always sent, as false unless asLink(true) is called.
		 */
		private Boolean asLink = false;

		@Override
		protected GetTermsRequestBuilder self()
		{
			return this;
		}

		/**
		 * Indicate if you would like links provided in the response.
		 * 
		 * @param returnLinks A boolean value indicating if links should be returned in the response.
		 * @return A reference to the current builder.
		 */
		public GetTermsRequestBuilder asLink(final boolean returnLinks)
		{
			this.asLink = returnLinks;
			return self();
		}
		
		@Override
		public GetTermsRequestBuilder language(final String language)
		{
			this.language = language;
			return self();
		}

		@Override
		protected GetTermsRequest construct()
		{
			return new GetTermsRequest(this);
		}
	}
}
