/*
 * Builds a group-named request for a single banner, parsed as BannerDTO. getURL extends the parent
 * URL with banner and the group name from getGroupName(), then adds imageWidth only when the
 * builder set it.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.banner.BannerDTO;
import com.zaltadex.catalog.client2.support.GroupNamedRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetBannerRequest extends GroupNamedRequest<BannerDTO>{

	public static class GetBannerRequestBuilder extends GroupNamedRequestBuilder<BannerDTO, GetBannerRequest, GetBannerRequestBuilder> {

		private Integer imageWidth;
		
		public GetBannerRequestBuilder imageWidth(int imageWidth) {
			this.imageWidth = imageWidth;
			return self();
		}
				
		@Override
		protected GetBannerRequestBuilder self() {
			return this;
		}

		@Override
		protected GetBannerRequest construct() {
			return new GetBannerRequest( this );
		}
		
	}
	
	/**
	 * Null when imageWidth was never called on the builder, which suppresses the parameter.
	 */
	private final Integer imageWidth;

	protected GetBannerRequest(GetBannerRequestBuilder builder) {
		super( builder );
		this.imageWidth = builder.imageWidth;
		
	}

	public static GetBannerRequestBuilder request(){
		return new GetBannerRequestBuilder();
	}

	@Override
	protected URLBuilder getURL() {
		URLBuilder url = super.getURL();
		// The group name becomes a path element placed directly after the fixed banner segment.
		url.appendPathElement("banner").appendPathElement(this.getGroupName());
		if( imageWidth != null) {
			url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
		}
		return url;
	}
	
}
