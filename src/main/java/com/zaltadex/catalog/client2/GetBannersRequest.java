/*
 * Builds a group-named request for a list of banners, parsed as BannerListDTO. It matches the
 * single-banner request except that getURL uses the path element banners before the group name,
 * and its only option is an optional image width.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.banner.BannerListDTO;
import com.zaltadex.catalog.client2.support.GroupNamedRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetBannersRequest extends GroupNamedRequest<BannerListDTO> {

	public static class GetBannersRequestBuilder extends GroupNamedRequestBuilder<BannerListDTO, GetBannersRequest, GetBannersRequestBuilder> {

		private Integer imageWidth;
		
		public GetBannersRequestBuilder imageWidth(int imageWidth) {
			this.imageWidth = imageWidth;
			return self();
		}
		
		@Override
		protected GetBannersRequestBuilder self() {
			return this;
		}

		@Override
		protected GetBannersRequest construct() {
			return new GetBannersRequest( this );
		}
		
	}
	
	/**
	 * Stays null unless imageWidth was called on the builder, and then no imageWidth parameter is
	 * added.
	 */
	private final Integer imageWidth;

	protected GetBannersRequest(GetBannersRequestBuilder builder) {
		super( builder );
		this.imageWidth = builder.imageWidth;
		
	}

	public static GetBannersRequestBuilder request(){
		return new GetBannersRequestBuilder();
	}

	@Override
	protected URLBuilder getURL() {
		URLBuilder url = super.getURL();
		// For group "home" and width 640, the parent URL gains banners and home, then an
		// imageWidth parameter of 640.
		url.appendPathElement("banners").appendPathElement(this.getGroupName());
		if( imageWidth != null) {
			url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
		}
		return url;
	}
	
}
