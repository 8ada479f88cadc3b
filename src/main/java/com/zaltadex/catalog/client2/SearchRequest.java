package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.SearchResultsDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.catalog.client2.support.ListRequestBuilder;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;
import com.onmobile.apache.http.message.BasicNameValuePair;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A {@link Request} implementation capable of performing a search of the Catalog Service. The {@link Request} objects produced by this class
 * are constructed using the builder provided by {@link #request()}.
 */
public class SearchRequest extends CatalogRequest<SearchResultsDTO>
{
	public enum FilterFields
	{
		genre_name, genre_id, primary_artist_id, primary_artist_name, codec_name, codec_id, label_name, label_id
	}

	private final String language;
	/**
	 * Integer rather than int, so that an unset value can be told apart and left out of the URL.
	 */
	private final Integer imageWidth;
	private final Integer max;
	private final Integer offset;
	private final ContentItemType itemType;
	private final String query;

	protected SearchRequest(final GetSearchRequestBuilder builder)
	{
		super(builder);
		this.query = builder.query;
		this.itemType = builder.itemType;
		this.language = builder.language;
		this.imageWidth = builder.imageWidth;
		this.offset = builder.offset;
		this.max = builder.max;
	}

	/**
	 * Retrieves a builder that may be used to construct instances of this request.
	 * 
	 * @return A {@link GetSearchRequestBuilder} object.
	 */
	public static GetSearchRequestBuilder request()
	{
		return new GetSearchRequestBuilder();
	}

	@Override
	protected URLBuilder getURL()
	{
		URLBuilder url = super.getURL();
		url.appendPathElement("search");
		// query and itemType are always added. validate() requires both, and a null itemType would
		// throw NullPointerException on toString().
		url.addParam(new BasicNameValuePair("query", this.query));
		// The item type is sent as whatever ContentItemType.toString() returns.
		url.addParam(new BasicNameValuePair("itemType", this.itemType.toString()));
		// The setters take int, so once set, any value, including 0 or a negative, is sent
		// unchanged.
		if (this.imageWidth != null)
		{
			url.addParam(new EnhancedNameValuePair("imageWidth", this.imageWidth));
		}
		if (this.offset != null)
		{
			url.addParam(new EnhancedNameValuePair("offset", this.offset));
		}
		if (this.max != null)
		{
			url.addParam(new EnhancedNameValuePair("max", this.max));
		}
		// Parameter order in the URL is query, itemType, imageWidth, offset, max, then language.
		if(this.language != null)
		{
			url.addParam(new EnhancedNameValuePair("language", language));
		}

		return url;
	}

	/**
	 * A concrete builder implementation used to construct instances of the {@link SearchRequest} class.
	 */
	public static class GetSearchRequestBuilder
			extends AbstractCatalogRequestBuilder<SearchResultsDTO, SearchRequest, GetSearchRequestBuilder> implements ListRequestBuilder<GetSearchRequestBuilder>
	{
		private String query;
		private ContentItemType itemType;
		private String language;
		private Integer imageWidth;
		private Integer offset;
		private Integer max;

		private final Map<FilterFields, LinkedList<String>> filters = new EnumMap<FilterFields, LinkedList<String>>(FilterFields.class);

		/**
		 * Base checks run first. Then the query must not count as empty under isEmptyString and
		 * the item type must be set, or this throws IllegalStateException.
		 */
		@Override
		protected void validate()
		{
			super.validate();
			if (isEmptyString(query))
			{
				throw new IllegalStateException("No query supplied.");
			}
			if (itemType == null)
			{
				throw new IllegalStateException("No item type supplied.");
			}
		}

		/**
		 * Set the query to be executed.
		 * 
		 * @param query
		 *            The query to be executed.
		 * @return A reference to the current builder object.
		 */
		public GetSearchRequestBuilder query(final String query)
		{
			this.query = query;
			return self();
		}

		/**
		 * Set the itemType to be returned from the query.
		 * 
		 * @param itemType
		 *            The itemType to the query to be limited to.
		 * @return A reference to the current builder object.
		 */
		public GetSearchRequestBuilder itemType(final ContentItemType itemType)
		{
			this.itemType = itemType;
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
		public GetSearchRequestBuilder language(final String language)
		{
			this.language = language;
			return self();
		}

		/**
		 * Sets the width of the image that will be requested.
		 * 
		 * @param imageWidth
		 *            The image width.
		 * @return A reference to the current builder object.
		 */
		public GetSearchRequestBuilder imageWidth(final int imageWidth)
		{
			this.imageWidth = imageWidth;
			return self();
		}

		/**
		 * Sets the offset.
		 * 
		 * @param offset
		 *            The offset value.
		 * @return A reference to the current builder object.
		 */
		@Override
		public GetSearchRequestBuilder offset(final int offset)
		{
			this.offset = offset;
			return self();
		}
		
		/**
		 * Sets the maximum.
		 * 
		 * @param max
		 *            The maximum value.
		 * @return A reference to the current builder object.
		 */
		@Override
		public GetSearchRequestBuilder max(final int max)
		{
			this.max = max;
			return self();
		}

		@Override
		protected GetSearchRequestBuilder self()
		{
			return this;
		}

		@Override
		protected SearchRequest construct()
		{
			return new SearchRequest(this);
		}
	}
}
