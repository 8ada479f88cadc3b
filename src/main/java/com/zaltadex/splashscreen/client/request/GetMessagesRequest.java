/*
 * Builds a POST request to the splash-screen server's messages path, typed for an array of
 * Message, whose body is the configured client data serialized to JSON. Instances are made only
 * through the nested builder returned by newRequest, which hands itself to the parent request
 * constructor. The URL, method and body come from overrides of the parent request's hooks.
 */
package com.zaltadex.splashscreen.client.request;

import com.google.gson.Gson;
import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.splashscreen.client.dto.GsonFactory;
import com.zaltadex.splashscreen.client.dto.message.Message;
import com.zaltadex.splashscreen.client.support.SplashScreenRequest;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.entity.ContentType;
import com.onmobile.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class GetMessagesRequest extends SplashScreenRequest<Message[]> {

	protected GetMessagesRequest(GetMessagesRequestBuilder builder) {
		super(builder);
	}
	
	public static GetMessagesRequestBuilder newRequest() {
		return new GetMessagesRequestBuilder();
	}
	
	/**
	 * We will need to force this request to a URL of base/messages
	 */
	@Override
	protected URLBuilder getURL() {
		// Obtain the root URL.
		URLBuilder urlBuilder = super.getURL();

		// Append the desired path.
		urlBuilder.appendPathElement("messages");

		return urlBuilder;
	}

	@Override
	protected HTTPMethod getHTTPMethod() {
		return HTTPMethod.POST;
	}
	
	@Override
	protected HttpEntity getEntity() {
		
		Gson gson = GsonFactory.getGson();
		StringEntity stringEntity = null;
		try {
			// The content-type constructor may be missing from the HTTP library present at
			// runtime. The resulting NoSuchMethodError falls back to the charset-name constructor
			// with the same JSON.
			stringEntity = new StringEntity(gson.toJson(getConfig().getClientData()), ContentType.APPLICATION_JSON);
		} catch (NoSuchMethodError noSuchMethod) {
			
			try {
				stringEntity = new StringEntity(gson.toJson(getConfig().getClientData()), "utf-8");
			} catch (UnsupportedEncodingException encodingException) {
				throw new IllegalStateException("UTF-8 is not a valid encoding.");
			}
		}
		return stringEntity;
	} 

	public static class GetMessagesRequestBuilder
		extends AbstractSplashScreenRequestBuilder<Message[], GetMessagesRequest, GetMessagesRequestBuilder>
	{

		/**
		 * Returns this builder typed as the concrete builder, so inherited chained setters keep
		 * that type.
		 */
		@Override
		protected GetMessagesRequestBuilder self() {
			return this;
		}

		@Override
		protected GetMessagesRequest construct() {
			return new GetMessagesRequest(this);
		}
		
		@Override
		public GetMessagesRequest build() {
			return super.build();
		}
	}

}
