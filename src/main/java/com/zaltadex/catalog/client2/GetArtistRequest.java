/*
 * Builds a catalog request for one artist's details, parsed as ArtistDTO. The builder requires an
 * artist id, checked in validate, and accepts an optional language and image width; construct
 * copies these into the request. getURL extends the parent URL with artist and the id, adding
 * imageWidth and language parameters only when they are set.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

/**
 * The artist request gets artist information based on the artistID.
 */
public class GetArtistRequest extends CatalogRequest<ArtistDTO> {

	public static class GetArtistRequestBuilder extends AbstractCatalogRequestBuilder<ArtistDTO, GetArtistRequest, GetArtistRequestBuilder> {

		private Long artistID;
		private String language;
		private Integer imageWidth;

		@Override
		public GetArtistRequestBuilder language(String language)
	    {
	        this.language = language;
	        return self();
	    }

	    public GetArtistRequestBuilder imageWidth(int imageWidth)
	    {
	        this.imageWidth = imageWidth;
	        return self();
	    }
	    
		public GetArtistRequestBuilder artistID(long itemID){
			this.artistID = itemID;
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
	    }

		@Override
		protected GetArtistRequestBuilder self() {
			return this;
		}

		@Override
		protected GetArtistRequest construct() {
			return new GetArtistRequest( this );
		}
		
	}
	
	/**
	 * The constructor unboxes the builder's Long into this field, so an unset artist id would
	 * throw NullPointerException; validate reports that case as an IllegalStateException.
	 */
	private final long artistID;
	private final String language;
    private final Integer imageWidth;
    
	protected GetArtistRequest(GetArtistRequestBuilder builder) {
		super( builder );
		
		this.artistID = builder.artistID;
		this.language = builder.language;
		this.imageWidth = builder.imageWidth;
		
	}

	
	public static GetArtistRequestBuilder request(){
		return new GetArtistRequestBuilder();
	}


	@Override
	protected URLBuilder getURL() {
		
		URLBuilder url = super.getURL();
		// For artist 1234 with language en and no width, the parent URL gains artist and 1234,
		// followed by just a language parameter.
		url.appendPathElement("artist")
		   .appendPathElement(Long.toString(artistID));
		
		if( imageWidth != null) {
			url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
		}
	
		if( language != null) {
			url.addParam(new EnhancedNameValuePair("language", language));
		}
		
		return url;
	}

}
