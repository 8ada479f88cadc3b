package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.catalog.client2.support.AbstractGetContentRequest;

/**
 * A {@link Request} capable of retrieving a {@link RingbackDTO} object from the Catalog Service.
 * <p>
 * Instances of this class are created using {@link GetRingBackRequestBuilder}.
 */
public class GetRingbackRequest extends AbstractGetContentRequest<RingbackDTO>
{

	/**
	 * Only the builder calls this, and all state comes from the builder passed to the base class.
	 */
	protected GetRingbackRequest(final GetRingBackRequestBuilder builder)
	{
		super(builder);
	}

	/**
	 * Retrieves a builder instance that may be used to create a request.
	 * 
	 * @return A {@link GetRingBackRequestBuilder} instance that may be used to construct a request.
	 */
	public static GetRingBackRequestBuilder request()
	{
		return new GetRingBackRequestBuilder();
	}

	/**
	 * Builder used to construct instances of this request.
	 */
	public static class GetRingBackRequestBuilder extends AbstractGetContentRequestBuilder<RingbackDTO, GetRingbackRequest, GetRingBackRequestBuilder>
	{
		/**
		 * Private, so the static request() method is the only way to get a builder.
		 */
		private GetRingBackRequestBuilder()
		{
			super();
			// Fixes the content type to ringback tones, and this builder offers no way to change
			// it.
			type = ContentItemType.RINGBACK_TONE;
		}

		@Override
		protected GetRingBackRequestBuilder self()
		{
			return this;
		}

		@Override
		protected GetRingbackRequest construct()
		{
			return new GetRingbackRequest(this);
		}

	}
}
