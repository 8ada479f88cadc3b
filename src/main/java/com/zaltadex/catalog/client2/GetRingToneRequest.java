package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.catalog.client2.support.AbstractGetContentRequest;

/**
 * A {@link Request} capable of retrieving a {@link RingToneDTO} object from the Catalog Service.
 * <p>
 * Instances of this class are created using {@link GetRingToneRequestBuilder}.
 */
public class GetRingToneRequest extends AbstractGetContentRequest<RingToneDTO>
{

	/**
	 * Only the builder calls this, and all state comes from the builder passed to the base class.
	 */
	protected GetRingToneRequest(final GetRingToneRequestBuilder builder)
	{
		super(builder);
	}

	/**
	 * Retrieves a builder instance that may be used to create a request.
	 * 
	 * @return A {@link GetRingToneRequestBuilder} instance that may be used to construct a request.
	 */
	public static GetRingToneRequestBuilder request()
	{
		return new GetRingToneRequestBuilder();
	}

	/**
	 * Builder used to construct instances of this request.
	 */
	public static class GetRingToneRequestBuilder extends AbstractGetContentRequestBuilder<RingToneDTO, GetRingToneRequest, GetRingToneRequestBuilder>
	{
		/**
		 * Private, so the static request() method is the only way to get a builder.
		 */
		private GetRingToneRequestBuilder()
		{
			super();
			// Fixes the content type to ring tones, and this builder offers no way to change it.
			type = ContentItemType.RING_TONE;
		}

		@Override
		protected GetRingToneRequestBuilder self()
		{
			return this;
		}

		@Override
		protected GetRingToneRequest construct()
		{
			return new GetRingToneRequest(this);
		}

	}
}
