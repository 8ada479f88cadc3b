/*
 * Fetches the capabilities of the credentialed user from the user/capabilities path, using the
 * general scheme from config. Its response handler replaces the default: 204 No Content gives an
 * empty array, and any other body is deserialised as an array of ContentModeCapability and
 * returned typed as Capability[].
 */
package com.zaltadex.store.storefront.client.user;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BasicStorefrontResponseHandler;
import com.zaltadex.store.storefront.dto.capabilities.Capability;
import com.zaltadex.store.storefront.dto.capabilities.ContentModeCapability;
import com.onmobile.apache.http.HttpStatus;

public class GetCapabilitiesRequest
		extends
		AbstractCredentialedRequest<Capability[], GetCapabilitiesRequest> {

	protected GetCapabilitiesRequest(GetCapabilitiesRequestBuilder builder) {
		super(builder);
	}

	@Override
	protected URLBuilder getURL() {

		URLBuilder url = super.getURL();
		url.appendPathElements(new String[]{"user", "capabilities"});

		return url;
	}	
	
	@Deprecated
	public static GetCapabilitiesRequestBuilder request() {
		return new GetCapabilitiesRequestBuilder();
	}
	
	public static GetCapabilitiesRequestBuilder newRequest() {
		return new GetCapabilitiesRequestBuilder();
	}	
	
	@Override
	protected HTTPScheme getHTTPScheme() {
		return this.getConfig().getGeneralHTTPScheme();
	}

	@Override
	protected AbstractStorefrontResponseHandler<Capability[]> getResponseHandler() {

		return new BasicStorefrontResponseHandler<Capability[]>(Capability[].class) {

			@Override
			protected Capability[] convert(int statusCode, String entity) {
				// The returned array's runtime type is ContentModeCapability[], so storing some
				// other kind of Capability into it later throws ArrayStoreException.
				return statusCode == HttpStatus.SC_NO_CONTENT ? 
						new Capability[0] : getDeserializer().fromJson(entity, ContentModeCapability[].class);
			}	    		
	    };
	}
	
	/**
	 * Adds no settings of its own; credentials and config come from the credentialed base builder.
	 */
	public static class GetCapabilitiesRequestBuilder
			extends
			AbstractCredentialedRequest.AbstractCredentialedRequestBuilder<Capability[], GetCapabilitiesRequest, GetCapabilitiesRequestBuilder> {
	

	}
}
