/*
 * Builds a catalog request for album content found by label id and UPC, parsed as AlbumDTO. A
 * caller gets a builder from request(), sets values with chained setters that return the same
 * builder, and calls build(). The builder's validate requires a type, a label id and a UPC, and
 * construct copies the builder's fields into the request. getURL then appends the label id and the
 * UPC to the parent URL and adds a query parameter only for each option that was set.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.AbstractGetContentRequest;
import com.zaltadex.catalog.client2.support.ListRequestBuilder;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetAlbumByLabelRequest extends AbstractGetContentRequest<AlbumDTO> {

	public static class GetAlbumByLabelRequestBuilder extends AbstractGetContentRequest.AbstractGetContentRequestBuilder<AlbumDTO, GetAlbumByLabelRequest, GetAlbumByLabelRequestBuilder>
																	implements ListRequestBuilder<GetAlbumByLabelRequestBuilder> {

		private Integer offset;
		private Integer max;
		private Boolean loadEncodings;
		private String labelId;
		private String upc;
		private Boolean ignoreClearance;
		
		/**
		 * Private, so builders come only from request(); presetting ALBUM satisfies the type check
		 * in validate.
		 */
		private GetAlbumByLabelRequestBuilder(){
			super.type = ContentItemType.ALBUM;
		}
		
		@Override
	    public GetAlbumByLabelRequestBuilder offset(int resultOffset)
	    {
	        this.offset = resultOffset;
	        return self();
	    }

		@Override
	    public GetAlbumByLabelRequestBuilder max(int maxResults)
	    {
	        this.max = maxResults;
	        return self();
	    }
	    
		public GetAlbumByLabelRequestBuilder labelId( String labelId){
			this.labelId = labelId;
			return self();
		}
		
		public GetAlbumByLabelRequestBuilder upc( String upc ){
			this.upc = upc;
			return self();
		}
		
		public GetAlbumByLabelRequestBuilder loadEncodings(boolean loadEncodings){
			this.loadEncodings = loadEncodings;
			return self();
		}
	
		public GetAlbumByLabelRequestBuilder ignoreClearance(boolean ignoreClearance){
			this.ignoreClearance = ignoreClearance;
			return self();
		}
		
		@Override
		protected GetAlbumByLabelRequestBuilder self() {
			return this;
		}

		@Override
		protected GetAlbumByLabelRequest construct() {
			return new GetAlbumByLabelRequest(this);
		}
		
		@Override
		public GetAlbumByLabelRequest build() {
			return super.build();
		}
		
		@Override
		public void validate() {
			// some basic sanity checks
	        if (this.type == null) {
	        	throw new IllegalStateException("A type must be specified.");
	        }
	        
	        // Blank values are rejected as well as null: a label id of "  " trims to length 0 and
	        // throws, and the UPC check below works the same way.
	        if( this.labelId == null || this.labelId.trim().length() == 0 ){
	        	throw new IllegalStateException("A label id must be specified.");
	        }
	        
	        if( this.upc == null || this.upc.trim().length() == 0 ){
	        	throw new IllegalStateException("A UPC must be specified.");
	        }
			
		}
		
	}
	
	private final Integer offset;
    private final Integer max;
    private final Boolean loadEncodings;
    private final String labelId;
    private final String upc;
    /**
     * The false initializer does not last: the constructor overwrites it with the builder's value,
     * which is null unless ignoreClearance was called, and getURL then sends no ignoreClearance
     * parameter.
     */
    private Boolean ignoreClearance = false;

	
	protected GetAlbumByLabelRequest(GetAlbumByLabelRequestBuilder builder) {
		super(builder);
	
        this.loadEncodings = builder.loadEncodings;
        this.offset = builder.offset;
        this.max = builder.max;
        this.labelId = builder.labelId;
        this.upc = builder.upc;
        this.ignoreClearance = builder.ignoreClearance;
        
	}

	@Override
	public URLBuilder getURL() {
		URLBuilder url = super.getURL();
		// The label id goes before the UPC; for label L1, UPC U2 and max 10, the parent URL gains
		// L1 then U2 and a single max parameter of 10, because the other options are null.
		url.appendPathElement(labelId);
		url.appendPathElement(upc);
		
		if( loadEncodings != null) {
			url.addParam(new EnhancedNameValuePair("loadEncodings", loadEncodings));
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

	
	public static GetAlbumByLabelRequestBuilder request() {
		return new GetAlbumByLabelRequestBuilder();
	}
	
}
