/*
 * Serves a StorefrontConfig built from a plain Config plus an HttpClient supplied by the caller,
 * so code that needs the StorefrontConfig view can be driven by a Config. Every value getter
 * forwards to the wrapped Config on each call, and the client is returned as given. The three
 * HTTPScheme getters translate the matching Config.Scheme through one private mapping, and
 * getHTTPScheme returns the general scheme.
 */
package com.zaltadex.store.storefront.client.support;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.onmobile.apache.http.client.HttpClient;

public final class StorefrontConfigSimulator implements StorefrontConfig {

	private final Config m_config;
	private final HttpClient m_client;
	
	public StorefrontConfigSimulator(Config config, HttpClient httpClient) {
		m_config = config;
		m_client = httpClient;
	}
	
	@Override
	public String getUserAgent() {
		return m_config.getUserAgent();
	}

	@Override
	public String getControlID() {
		return m_config.getControlID();
	}

	@Override
	public int getStorefrontID() {
		return m_config.getStorefrontID();
	}

	@Override
	public Config.Scheme getAuthenticationScheme() {
		return m_config.getAuthenticationScheme();
	}

	@Override
	public Config.Scheme getGeneralScheme() {
		return m_config.getGeneralScheme();
	}

	@Override
	public Config.Scheme getPreviewScheme() {
		return m_config.getPreviewScheme();
	}

	@Override
	public String getHostName() {
		return m_config.getHostName();
	}

	@Override
	public String getBasePath() {
		return m_config.getBasePath();
	}

	@Override
	public boolean isVersionStringOverrideEnabled() {
		return m_config.isVersionStringOverrideEnabled();
	}

	@Override
	public String getVersionStringOverride() {
		return m_config.getVersionStringOverride();
	}

	@Override
	public HttpClient getHTTPClient() {
		return m_client;
	}

	@Override
	public HTTPScheme getAuthenticationHTTPScheme() {
		return translateScheme(getAuthenticationScheme());
	}

	@Override
	public HTTPScheme getGeneralHTTPScheme() {
		return translateScheme(getGeneralScheme());
	}

	/**
	 * Callers asking for the default scheme get the general one, not the authentication or preview
	 * scheme.
	 */
	@Override
	public HTTPScheme getHTTPScheme() {
		return getGeneralHTTPScheme();
	}

	@Override
	public HTTPScheme getPreviewHTTPScheme() {
		return translateScheme(getPreviewScheme());
	}
	
	/**
	 * Maps only HTTP and HTTPS. Any other constant raises UnsupportedOperationException, and a
	 * null scheme fails with NullPointerException when the switch reads it.
	 */
	private HTTPScheme translateScheme(Config.Scheme scheme) {
		switch (scheme) {
		case HTTP:
			return HTTPScheme.HTTP;
		case HTTPS:
			return HTTPScheme.HTTPS;
		default:
			throw new UnsupportedOperationException(
					"Cannot handle Scheme: " + scheme.name());
		}
	}
}
