/*
 * Storefront request base that adds a user-credentials map to the request URL under the "cred"
 * namespace. The map comes either from the deprecated builder setter, copied into the request at
 * construction, or from the argument to execute(Map). getURL appends whatever map is stored at the
 * moment the URL is built, and execute(Map) drops the stored map once the call returns.
 */
package com.zaltadex.store.storefront.client.support;

import com.zaltadex.common.http.client.URLBuilder;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.util.Map;

public abstract class AbstractCredentialedRequest<T, Y extends AbstractCredentialedRequest<T, Y>> extends StorefrontRequest<T, Y> {

	protected final static String CHARSET = "UTF-8";
	/**
	 * Shared by every credentialed request and exposed through getCredentialsAppender, so callers
	 * append with the same UTF-8 charset and "cred" namespace.
	 */
	private static final NamedSpacedParametersAppender s_credentialsAppender = NamedSpacedParametersAppender.createAppender("UTF-8", "cred");

	private Map<String, String> userCredentials;

	public static NamedSpacedParametersAppender getCredentialsAppender() {
		return s_credentialsAppender;
	}

	protected AbstractCredentialedRequest(final AbstractCredentialedRequestBuilder<T, ?, ?> builder) {
		super(builder);
		userCredentials = builder.userCredentials;
	}

	@Override
	protected URLBuilder getURL() {
		URLBuilder url = super.getURL();
		// Reads the field as it is at this moment, so the map must already be stored when the URL
		// is built.
		getCredentialsAppender().append(url, userCredentials);
		return url;
	}

	/**
	 * A map set through the builder takes precedence, and the argument is then ignored. The stored
	 * map is cleared after each call, so the next execute needs credentials again.
	 */
	public T execute(Map<String, String> userCredentials) throws ClientProtocolException, IOException {
		if (this.userCredentials == null) {
			if (userCredentials == null) {
				throw new IllegalStateException("A user credentials map must be specified.");
			}
			this.userCredentials = userCredentials;
		}
		try {
			return super.execute();
		} finally {
			// Runs on success and on exception alike, and it also discards a map that came from
			// the builder.
			this.userCredentials = null;
		}
	}

	@Override
	@Deprecated
	public T execute() throws ClientProtocolException, IOException {
		// Passes only while a map is stored, that is, one set through the builder and not yet
		// dropped by execute(Map).
		if (userCredentials == null && userCredentials == null) {
			throw new IllegalStateException("A user credentials map must be specified.");
		}
		return super.execute();
	}
	
	protected static abstract class AbstractCredentialedRequestBuilder<T, Y extends AbstractCredentialedRequest<T, Y>, R extends AbstractCredentialedRequestBuilder<T, Y, R>>
																											  extends AbstractStorefrontRequestBuilder<T, Y, R> {

		private Map<String, String> userCredentials;

		/**
		 * 
		 * @param userCredentials
		 * @return
		 * @deprecated Use AbstractCredentialedRequest.execute(Map) instead
		 */
		@Deprecated
		public R userCredentials(Map<String, String> userCredentials) {
			this.userCredentials = userCredentials;
			return self();
		}
	}

}
