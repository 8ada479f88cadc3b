package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.TakeDownListDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

import java.util.Date;

/**
 * {@link Request} object that may be used to create a request capable of retrieving takedown information from the Catalog Service. The
 * request is made to the URL <catalog-uri>/takedown
 */
public class GetTakeDownsRequest extends CatalogRequest<TakeDownListDTO>
{
	/**
	 * Null leaves the since parameter out of the URL.
	 */
	private final Date since;

	/**
	 * Creates an instance of this class using the specified builder.
	 * 
	 * @param builder
	 *            The builder used to construct instances of this class.
	 */
	protected GetTakeDownsRequest(final GetTakeDownsRequestBuilder builder)
	{
		super(builder);
		this.since = builder.since;
	}

	/**
	 * Retrieves a new builder object that may be used to construct instances of this class.
	 * 
	 * @return A {@link GetTakeDownsRequestBuilder} object.
	 */
	public static GetTakeDownsRequestBuilder request()
	{
		return new GetTakeDownsRequestBuilder();
	}

	@Override
	protected URLBuilder getURL()
	{
		URLBuilder url = super.getURL().appendPathElement("takedown");
		if (this.since != null)
		{
			// Sent as milliseconds since the epoch from getTime(). A Date one second after the
			// epoch gives since=1000.
			url.addParam(new EnhancedNameValuePair("since", this.since.getTime()));
		}
		return url;
	}

	/**
	 * A concrete builder implementation used to construct instances of the {@link GetTakeDownsRequest} class.
	 */
	public static class GetTakeDownsRequestBuilder extends AbstractCatalogRequestBuilder<TakeDownListDTO, GetTakeDownsRequest, GetTakeDownsRequestBuilder>
	{
		private Date since;

		/**
		 * Set the since parameter
		 * 
		 * @param since The date after which we want the takedown information.
		 *            
		 * @return A reference to the current builder object.
		 */
		public GetTakeDownsRequestBuilder since(final Date since)
		{
			// The Date object is stored as passed, not copied, so changing it later changes the
			// value sent.
			this.since = since;
			return self();
		}

		@Override
		protected GetTakeDownsRequestBuilder self()
		{
			return this;
		}

		@Override
		protected GetTakeDownsRequest construct()
		{
			return new GetTakeDownsRequest(this);
		}
	}

}
