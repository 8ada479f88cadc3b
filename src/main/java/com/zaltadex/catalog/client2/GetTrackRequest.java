/*
 * Builds a Catalog Service request for a single track. request() returns a builder that presets
 * the content type to TRACK and collects an optional album id and two flags. construct() copies
 * these into a GetTrackRequest, whose getURL() extends the inherited content URL with one query
 * parameter for each value that was set.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.catalog.client2.support.AbstractGetContentRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetTrackRequest extends AbstractGetContentRequest<TrackDTO>
{
	private final Boolean loadEncodings;
	private final String albumID;
	/**
	 * The constructor overwrites this false initializer, so if the builder's ignoreClearance() was
	 * never called, the field is null and getURL() sends no ignoreClearance parameter.
	 */
	private Boolean ignoreClearance = false;

	protected GetTrackRequest(final GetTrackRequestBuilder builder)
	{
		super(builder);
		this.loadEncodings = builder.loadEncodings;
		this.albumID = builder.albumID;
		this.ignoreClearance = builder.ignoreClearance;
	}

	@Override
	protected URLBuilder getURL()
	{
		// Starts from the parent's URL and adds only query parameters, each one just when its
		// value is non-null, so options that were never set are left out.
		final URLBuilder url = super.getURL();
		if (loadEncodings != null)
		{
			url.addParam(new EnhancedNameValuePair("loadEncodings", this.loadEncodings));
		}

		if (albumID != null)
		{
			url.addParam(new EnhancedNameValuePair("albumId", this.albumID));
		}

		if (ignoreClearance != null)
		{
			url.addParam(new EnhancedNameValuePair("ignoreClearance", this.ignoreClearance));
		}
		return url;
	}

	public static GetTrackRequestBuilder request()
	{
		return new GetTrackRequestBuilder();
	}

	public static class GetTrackRequestBuilder extends AbstractGetContentRequestBuilder<TrackDTO, GetTrackRequest, GetTrackRequestBuilder>
	{

		private Boolean loadEncodings;
		private String albumID;
		private Boolean ignoreClearance;

		private GetTrackRequestBuilder()
		{
			super();
			// Sets the content type inherited from the parent builder to TRACK before any setter
			// runs.
			type = ContentItemType.TRACK;
		}

		public GetTrackRequestBuilder loadEncodings(final boolean loadEncodings)
		{
			this.loadEncodings = loadEncodings;
			return self();
		}

		public GetTrackRequestBuilder albumID(final String albumID)
		{
			this.albumID = albumID;
			return self();
		}
		
		public GetTrackRequestBuilder ignoreClearance(final boolean ignoreClearance)
		{
			this.ignoreClearance = ignoreClearance;
			return self();
		}

		@Override
		protected GetTrackRequestBuilder self()
		{
			return this;
		}

		@Override
		protected GetTrackRequest construct()
		{
			return new GetTrackRequest(this);
		}

		@Override
		public GetTrackRequest build()
		{
			return super.build();
		}
	}

}
