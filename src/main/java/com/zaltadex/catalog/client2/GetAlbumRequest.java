/*
 * Builds a catalog request for album content, parsed as AlbumDTO, with only optional paging,
 * image-width, encoding and clearance options. request() hands out a builder whose constructor
 * fixes the type to ALBUM; chained setters record options, and build() produces the request
 * through construct, which copies every option across. getURL adds no path elements beyond the
 * parent URL and appends a query parameter for each option that is non-null.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.AbstractGetContentRequest;
import com.zaltadex.catalog.client2.support.ListRequestBuilder;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetAlbumRequest extends AbstractGetContentRequest<AlbumDTO> {

	public static class GetAlbumRequestBuilder extends AbstractGetContentRequest.AbstractGetContentRequestBuilder<AlbumDTO, GetAlbumRequest, GetAlbumRequestBuilder>
																	implements ListRequestBuilder<GetAlbumRequestBuilder> {

		private Integer offset;
		private Integer imageWidth;
		private Integer max;
		private Boolean loadEncodings;
		private Boolean ignoreClearance;
		
		/**
		 * Private, so builders come only from request(); presetting ALBUM means callers never
		 * choose the content type.
		 */
		private GetAlbumRequestBuilder(){
			super.type = ContentItemType.ALBUM;
		}
		
		@Override
	    public GetAlbumRequestBuilder offset(int resultOffset)
	    {
	        this.offset = resultOffset;
	        return self();
	    }

		@Override
	    public GetAlbumRequestBuilder max(int maxResults)
	    {
	        this.max = maxResults;
	        return self();
	    }

		@Override
	    public GetAlbumRequestBuilder imageWidth(int imageWidth)
	    {
	        this.imageWidth = imageWidth;
	        return self();
	    }
	    
		public GetAlbumRequestBuilder loadEncodings(boolean loadEncodings){
			this.loadEncodings = loadEncodings;
			return self();
		}

		public GetAlbumRequestBuilder ignoreClearance(boolean ignoreClearance){
			this.ignoreClearance = ignoreClearance;
			return self();
		}
		
		@Override
		protected GetAlbumRequestBuilder self() {
			return this;
		}

		@Override
		protected GetAlbumRequest construct() {
			return new GetAlbumRequest(this);
		}
		
		@Override
		public GetAlbumRequest build() {
			return super.build();
		}


	}
	
	private final Integer offset;
	private final Integer imageWidth;
    private final Integer max;
    private final Boolean loadEncodings;
    /**
     * The false initializer is overwritten in the constructor by the builder's value, so an unset
     * clearance option is null and no ignoreClearance parameter is sent.
     */
    private Boolean ignoreClearance = false;

	
	protected GetAlbumRequest(GetAlbumRequestBuilder builder) {
		super(builder);
	
        this.loadEncodings = builder.loadEncodings;
        this.offset = builder.offset;
        this.max = builder.max;
        this.imageWidth = builder.imageWidth;
        this.ignoreClearance = builder.ignoreClearance;
        
	}

	@Override
	protected URLBuilder getURL() {
		// Parameters are added in a fixed order: loadEncodings, imageWidth, offset, max,
		// ignoreClearance. With only imageWidth 300 and max 20 set, just those two parameters
		// follow the parent URL.
		URLBuilder url = super.getURL();
		
		if( loadEncodings != null) {
			url.addParam(new EnhancedNameValuePair("loadEncodings", loadEncodings));
		}
		
		if( imageWidth != null) {
			url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
		}
		
		if( offset != null) {
			url.addParam(new EnhancedNameValuePair("offset", offset));
		}
	
		if( max != null) {
			url.addParam(new EnhancedNameValuePair("max", max));
		}
		
		if( ignoreClearance != null) {
			url.addParam(new EnhancedNameValuePair("ignoreClearance", ignoreClearance));
		}
		return url;
	}

	
	public static GetAlbumRequestBuilder request(){
		return new GetAlbumRequestBuilder();
	}
	
}
