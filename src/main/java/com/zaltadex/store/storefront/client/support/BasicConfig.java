/*
 * Deprecated Config implementation whose getters return the values given to its constructors, with
 * the preview scheme fixed at HTTP. The six-argument constructor keeps the default base path
 * "store", while the longer ones overwrite it with whatever is passed, null included. The version
 * string override stays disabled and null unless the nine-argument constructor supplies it.
 */
package com.zaltadex.store.storefront.client.support;

import com.zaltadex.store.storefront.client.Config;

/**
 * @deprecated Please use {@link BasicStorefrontConfig} instead of this class.
 */
@Deprecated
public class BasicConfig implements Config {

	/**
	 * Default used only by the six-argument constructor; the other two replace it.
	 */
	private String m_basePath = "store";
	private String m_userAgent;
	private String m_controlID;
	private int m_storefrontID;
	private Scheme m_generalScheme;
	private Scheme m_authenticationScheme;
	private String m_hostName;
	/**
	 * False unless set by the nine-argument constructor, which stores the flag and the override
	 * string independently, so the override can be enabled with a null string.
	 */
	private boolean m_versionStringOverrideEnabled;
	private String m_versionStringOverride;

	public BasicConfig(String userAgent, String controlID, int storefrontID, Scheme generalScheme, Scheme authenticationScheme, String hostName) {
		m_userAgent = userAgent;
		m_controlID = controlID;
		m_storefrontID = storefrontID;
		m_generalScheme = generalScheme;
		m_authenticationScheme = authenticationScheme;
		m_hostName = hostName;
	}

	public BasicConfig(String userAgent, String controlID, int storefrontID, Scheme generalScheme, Scheme authenticationScheme, String hostName, String basePath) {
		m_userAgent = userAgent;
		m_controlID = controlID;
		m_storefrontID = storefrontID;
		m_authenticationScheme = authenticationScheme;
		m_generalScheme = generalScheme;
		m_hostName = hostName;
		m_basePath = basePath;
	}
	public BasicConfig(String userAgent, String controlID, int storefrontID, Scheme generalScheme, Scheme authenticationScheme, String hostName,
			String basePath,  boolean versionStringOverrideEnabled, String versionStringOverride) {
		m_userAgent = userAgent;
		m_controlID = controlID;
		m_storefrontID = storefrontID;
		m_authenticationScheme = authenticationScheme;
		m_generalScheme = generalScheme;
		m_hostName = hostName;
		m_basePath = basePath;
		m_versionStringOverrideEnabled = versionStringOverrideEnabled;
		m_versionStringOverride  = versionStringOverride;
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
	public Scheme getAuthenticationScheme() {
		return m_authenticationScheme;
	}

	@Override
	public Scheme getGeneralScheme() {
		return m_generalScheme;
	}

	@Override
	public Scheme getPreviewScheme() {
		// Fixed, regardless of the general and authentication schemes passed in.
		return Scheme.HTTP;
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

}
