/*
 * Holds the HttpClient, request header values, URL parts and schemes that a StorefrontConfig
 * consumer needs, all fixed at construction. The two shorter constructors delegate to the
 * ten-argument one and pass null for what they omit; that constructor keeps its defaults when it
 * receives nulls. The HTTPScheme getters return the stored values, and the deprecated
 * Config.Scheme getters pass those values through translateScheme, so both views agree.
 */
package com.zaltadex.store.storefront.client.support;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.onmobile.apache.http.client.HttpClient;

		/**
		 * 
		 *	Implements the {@link StorefrontConfig} basing its behaviour on 
		 *	its main constructor's parameters. 
		 * 
		 */
		public class BasicStorefrontConfig implements
		StorefrontConfig {
	
	private String m_basePath = "store";
	private HttpClient	m_httpClient;
	private String m_userAgent;
	private String m_controlID;
	private int m_storefrontID;
	private HTTPScheme m_authenticationScheme;
	private HTTPScheme m_generalScheme;
	private String m_hostName;
	private boolean m_versionStringOverrideEnabled;
	private String m_versionStringOverride;

	public BasicStorefrontConfig(HttpClient httpClient, String userAgent, String controlID, int storefrontID, HTTPScheme generalScheme, HTTPScheme authenticationScheme,String hostName, String basePath) {
		this( httpClient,  userAgent,  controlID,  storefrontID,  generalScheme,  authenticationScheme,  hostName,  basePath, false, null);
	}

	public BasicStorefrontConfig(HttpClient httpClient, String userAgent, String controlID, int storefrontID, HTTPScheme generalScheme, HTTPScheme authenticationScheme,String hostName) {
		// A null base path here leaves the default "store", unlike the deprecated BasicConfig,
		// which stores an explicit null.
		this( httpClient,  userAgent,  controlID,  storefrontID,  generalScheme,  authenticationScheme,  hostName,  null, false, null);
	}
	public BasicStorefrontConfig(HttpClient httpClient, String userAgent, String controlID, int storefrontID, HTTPScheme generalScheme, HTTPScheme authenticationScheme, String hostName,
			String basePath, boolean versionStringOverrideEnabled, String versionStringOverride) {
		m_httpClient = httpClient;
		m_userAgent = userAgent;
		m_controlID = controlID;
		m_storefrontID = storefrontID;
		m_authenticationScheme = authenticationScheme;
		m_generalScheme = generalScheme;
		m_hostName = hostName;
		
		if(basePath != null)
			m_basePath = basePath;
		
		// The enabled flag is taken only together with a non-null override string, so passing true
		// with null leaves the override disabled. Passing false with a string stores the string
		// but keeps the override disabled.
		if(versionStringOverride != null){
			m_versionStringOverrideEnabled = versionStringOverrideEnabled;
			m_versionStringOverride  = versionStringOverride;
		}
	}

	@Override
	public HttpClient getHTTPClient() {
		return m_httpClient;
	}
	
	@Override
	public String getUserAgent() {
		return m_userAgent;
	}

	@Override
	public String getControlID() {
		return m_controlID;
	}

	@Override
	public int getStorefrontID() {
		return m_storefrontID;
	}

	@Override
	public HTTPScheme getAuthenticationHTTPScheme() {
		return m_authenticationScheme;
	}

	@Override
	@Deprecated
	public Config.Scheme getAuthenticationScheme(){
		return translateScheme(getAuthenticationHTTPScheme());
	}

	@Override
	public HTTPScheme getGeneralHTTPScheme() {
		return m_generalScheme;
	}

	/**
	 * Same as the general scheme; there is no separate field for it.
	 */
	@Override
	public HTTPScheme getHTTPScheme() {
		return getGeneralHTTPScheme();
	}

	@Override
	@Deprecated
	public Config.Scheme getGeneralScheme(){
		return translateScheme(getGeneralHTTPScheme());
	}

	@Override
	public HTTPScheme getPreviewHTTPScheme() {
		// Always HTTP, whatever schemes were passed in.
		return HTTPScheme.HTTP;
	}

	@Override
	@Deprecated
	public Config.Scheme getPreviewScheme(){
		return translateScheme(getPreviewHTTPScheme());
	}
	
	
	@Override
	public String getHostName() {
		return m_hostName;
	}

	@Override
	public String getBasePath() {
		return m_basePath;
	}

	@Override
	public boolean isVersionStringOverrideEnabled() {
		return m_versionStringOverrideEnabled;
	}

	@Override
	public String getVersionStringOverride() {
		return m_versionStringOverride;
	}


	@Deprecated
	private Config.Scheme translateScheme(HTTPScheme scheme){
        Config.Scheme converted;
        // Maps each HTTPScheme constant to the Config.Scheme of the same name. A constant other
        // than HTTP or HTTPS throws UnsupportedOperationException. A null scheme makes the switch
        // throw NullPointerException, for example when the constructor was given a null
        // authentication scheme.
        switch (scheme) {
            case HTTP:
                converted = Config.Scheme.HTTP;
                break;
            case HTTPS:
                converted = Config.Scheme.HTTPS;
                break;
            default:
                throw new UnsupportedOperationException("Cannot handle Scheme: "+scheme.name());
        }
        return converted;
    }
	
}
