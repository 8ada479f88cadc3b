/*
 * Builds a catalog request for the items of one artist, filtered by content type and parsed as
 * ArtistItemsDTO of ArtistCreatedContentDTO. A caller takes a builder from request() and sets the
 * artist id and the type, both of which validate requires, plus an optional language, image width
 * and paging; build then goes through construct, which copies the builder into the request. getURL
 * extends the parent URL with artist, the id and the type's string, then adds a query parameter
 * for each optional value that is non-null.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.ArtistItemsDTO;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.catalog.client2.support.ListRequestBuilder;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetArtistItemsRequest extends CatalogRequest<ArtistItemsDTO<ArtistCreatedContentDTO>> {

	public static class GetArtistItemsRequestBuilder extends AbstractCatalogRequestBuilder<ArtistItemsDTO<ArtistCreatedContentDTO>, GetArtistItemsRequest, GetArtistItemsRequestBuilder> implements ListRequestBuilder<GetArtistItemsRequestBuilder> {

		private Long artistID;
		private String language;
		private Integer imageWidth;
		private Integer offset;
		private Integer max;
		/**
		 * Unlike the album builders, the content type is not preset and must be supplied by the
		 * caller.
		 */
		private ContentItemType type;

		@Override
		public GetArtistItemsRequestBuilder offset(int resultOffset)
	    {
	        this.offset = resultOffset;
	        return self();
	    }

		@Override
	    public GetArtistItemsRequestBuilder max(int maxResults)
	    {
	        this.max = maxResults;
	        return self();
	    }
	    
		@Override
	    public GetArtistItemsRequestBuilder language(String language)
	    {
	        this.language = language;
	        return self();
	    }
		
	    public GetArtistItemsRequestBuilder imageWidth(int imageWidth)
	    {
	        this.imageWidth = imageWidth;
	        return self();
	    }
	    
		public GetArtistItemsRequestBuilder artistID(long itemID){
			this.artistID = itemID;
			return self();
		}
		
	    public GetArtistItemsRequestBuilder type(ContentItemType type)
	    {
	        this.type = type;
	        return self();
	    }
	    
	    /**
	     * Override validation method.
	     */
	    @Override
	    public void validate() {
	        // some basic sanity checks
	        if (artistID == null) {
	            throw new IllegalStateException("An artist id must be specified.");
	        }
	        
	        if( type == null ){
	        	throw new IllegalStateException("A content type must be specified.");
	        }
	        
	    }

		@Override
		protected GetArtistItemsRequestBuilder self() {
			return this;
		}

		@Override
		protected GetArtistItemsRequest construct() {
			return new GetArtistItemsRequest( this );
		}
		
	}
	
	/**
	 * A primitive long: the constructor unboxes builder.artistID, so a builder whose id was never
	 * set would throw NullPointerException here; validate reports that case as an
	 * IllegalStateException.
	 */
	private final long artistID;
	private final String language;
    private final Integer imageWidth;
    private final Integer offset;
    private final Integer max;
    private final ContentItemType type;
    
	protected GetArtistItemsRequest(GetArtistItemsRequestBuilder builder) {
		super( builder );
		
		this.artistID = builder.artistID;
		this.language = builder.language;
		this.imageWidth = builder.imageWidth;
		this.offset = builder.offset;
		this.max = builder.max;
		this.type = builder.type;
	}

	
	public static GetArtistItemsRequestBuilder request() {
		return new GetArtistItemsRequestBuilder();
	}
	
	@Override
	protected URLBuilder getURL() {
		URLBuilder url = super.getURL();
		// The path order is artist, id, type string; for artist 42 the parent URL gains artist,
		// then 42, then whatever getTypeString returns for the chosen type.
		url.appendPathElement("artist")
		   .appendPathElement(Long.toString(artistID))
		   .appendPathElement(type.getTypeString());
		
		// Optional parameters follow in the order imageWidth, language, offset, max.
		if( imageWidth != null) {
			url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
		}
	
		if( language != null) {
			url.addParam(new EnhancedNameValuePair("language", language));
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
