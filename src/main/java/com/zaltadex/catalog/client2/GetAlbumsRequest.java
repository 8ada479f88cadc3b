/*
 * Builds a group-named request that lists albums and is parsed as ChartDTO. The builder records
 * optional sort, paging and image-width settings, and construct copies them into the request.
 * getURL extends the parent URL with the fixed elements list and albums, then adds a query
 * parameter for each setting that was given.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.support.GroupNamedRequest;
import com.zaltadex.catalog.client2.support.ListRequestBuilder;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetAlbumsRequest extends GroupNamedRequest<ChartDTO> {

	public static class GetAlbumsRequestBuilder extends GroupNamedRequest.GroupNamedRequestBuilder<ChartDTO, GetAlbumsRequest, GetAlbumsRequestBuilder> implements ListRequestBuilder<GetAlbumsRequestBuilder> {

		private Integer offset;
		private Integer max;
		private Integer imageWidth;
		private String sort;

		/**
		 * Empty, so this builder adds no checks of its own; any unset option simply leaves its
		 * parameter out.
		 */
		@Override
		protected void validate() {
			
		}
		
		@Override
		protected GetAlbumsRequestBuilder self() {
			return this;
		}

		@Override
		protected GetAlbumsRequest construct() {
			return new GetAlbumsRequest( this );
		}
		
		@Override
		public GetAlbumsRequestBuilder offset(int resultOffset) {
			this.offset = resultOffset;
			return self();
		}

		@Override
		public GetAlbumsRequestBuilder max(int maxResults) {
			this.max = maxResults;
			return self();
		}
		

		/**
		 * Takes an Integer, so passing null clears a width that was set earlier.
		 */
		public GetAlbumsRequestBuilder imageWidth(Integer imageWidth) {
			this.imageWidth = imageWidth;
			return self();
		}
		
		public GetAlbumsRequestBuilder sort(String sort) {
			this.sort = sort;
			return self();
		}
		
	}
	
    private final Integer offset;
    private final Integer max;
    private final Integer imageWidth;
    private final String sort;
    
	protected GetAlbumsRequest(GetAlbumsRequestBuilder builder) {
		super( builder );
		
		this.offset = builder.offset;
		this.max = builder.max;
		this.imageWidth = builder.imageWidth;
		this.sort = builder.sort;
	}

	
	public static GetAlbumsRequestBuilder request(){
		return new GetAlbumsRequestBuilder();
	}


	@Override
	protected URLBuilder getURL() {
		URLBuilder url = super.getURL();
		
		// For sort "name" and offset 40, the parent URL gains list and albums, then a sort
		// parameter of name and an offset parameter of 40, in that order; max and imageWidth are
		// omitted while null.
		url.appendPathElement("list")
		   .appendPathElement("albums");
		
		if( sort != null ) {
			url.addParam( new EnhancedNameValuePair("sort", sort));
		}
		
		if( offset != null ) {
			url.addParam( new EnhancedNameValuePair("offset", offset));
		}
	
		if( max != null ) {
			url.addParam( new EnhancedNameValuePair("max", max));
		}
		
		if( imageWidth != null ) {
			url.addParam( new EnhancedNameValuePair("imageWidth", imageWidth));
		}
		
		return url;
	}

}
