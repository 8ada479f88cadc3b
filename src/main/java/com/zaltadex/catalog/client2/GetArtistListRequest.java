/*
 * Builds a catalog request that lists artists, parsed as ArtistListDTO, with an album-inclusion
 * flag, an image width and paging. The builder holds the options and construct copies them into
 * the request. getURL appends list and artists to the parent URL before adding the query
 * parameters.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.ArtistListDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

/**
 * The artist list request gets a list of artists.
 */
public class GetArtistListRequest extends CatalogRequest<ArtistListDTO> {

	public static class GetArtistListRequestBuilder extends AbstractCatalogRequestBuilder<ArtistListDTO, GetArtistListRequest, GetArtistListRequestBuilder> {

		/**
		 * A primitive with a false default, so the request's boxed copy is never null and getURL
		 * always sends includeAlbums, as false when neither overload was called.
		 */
		private boolean includeAlbums = false;
		private Integer imageWidth;
		private Integer max;
		private Integer offset;

		/**
		 * The no-argument form only switches the flag on, while the boolean overload below can
		 * also turn it off; whichever is called last wins.
		 */
		public GetArtistListRequestBuilder includeAlbums(){
			this.includeAlbums = true; 
			return self();
		}
		
		public GetArtistListRequestBuilder imageWidth(Integer imageWidth)
	    {
	        this.imageWidth = imageWidth;
	        return self();
	    }
	    
		/**
		 * These setters take Integer, so null unsets a value and drops its parameter.
		 */
		public GetArtistListRequestBuilder max(Integer max)
	    {
	        this.max = max;
	        return self();
	    }
	    
		public GetArtistListRequestBuilder offset(Integer offset)
	    {
	        this.offset = offset;
	        return self();
	    }

		public GetArtistListRequestBuilder includeAlbums(boolean include)
	    {
	        this.includeAlbums = include;
	        return self();
	    }
		
		@Override
		protected GetArtistListRequestBuilder self() {
			return this;
		}

		@Override
		protected GetArtistListRequest construct() {
			return new GetArtistListRequest(this);
		}
		
	}
	
	private Boolean includeAlbums;
    private Integer imageWidth;
    private Integer offset;
    private Integer max;
    
	/**
	 * Public, unlike the constructors of the other requests, so callers can create this request
	 * from a builder without going through build().
	 */
	public GetArtistListRequest(GetArtistListRequestBuilder builder) {
		super( builder );
		this.includeAlbums = builder.includeAlbums;
		this.imageWidth = builder.imageWidth;
		this.offset = builder.offset;
		this.max = builder.max;
	}

	
	public static GetArtistListRequestBuilder request(){
		return new GetArtistListRequestBuilder();
	}


	@Override
	public URLBuilder getURL() {
		URLBuilder url = super.getURL();
		
		url.appendPathElement("list")
		   .appendPathElement("artists");
		
		if( includeAlbums != null){
			url.addParam(new EnhancedNameValuePair("includeAlbums", includeAlbums));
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
		
		return url;
	}

}
