/*
 * Holds the fixed settings a splash-screen client reads: HTTP client, storefront ID, host, base
 * path, version-string override and a replaceable ClientData. The shorter constructors chain into
 * the seven-argument one, passing null for the base path and no override, so the defaults set
 * there apply. Every request made with it uses plain HTTP, since getHTTPScheme returns that
 * constant.
 */
package com.zaltadex.splashscreen.client.support;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.splashscreen.client.SplashScreenConfig;
import com.zaltadex.splashscreen.client.dto.ClientData;
import com.onmobile.apache.http.client.HttpClient;

public class BasicSplashScreenConfig implements SplashScreenConfig {

  private final HttpClient m_httpClient;
  private final int m_storefrontID;
  private final String m_hostName;
  /**
   * Default kept whenever a null base path is passed, so the four-argument constructor yields
   * "splashscreen-service".
   */
  private String m_basePath = "splashscreen-service";
  private ClientData m_clientData;

  private boolean m_versionStringOverrideEnabled;
  private String m_versionStringOverride;

  public BasicSplashScreenConfig(HttpClient httpClient, int storefrontID, ClientData clientData,
      String hostName) {
    this(httpClient, storefrontID, clientData, hostName, null);
  }

  public BasicSplashScreenConfig(HttpClient httpClient, int storefrontID, ClientData clientData,
      String hostName, String basePath) {
    this(httpClient, storefrontID, clientData, hostName, basePath, false, null);
  }

  public BasicSplashScreenConfig(HttpClient httpClient, int storefrontID, ClientData clientData,
      String hostName, String basePath, boolean versionStringOverrideEnabled,
      String versionStringOverride) {
    m_httpClient = httpClient;
    m_storefrontID = storefrontID;
    m_clientData = clientData;
    m_hostName = hostName;
    if (basePath != null) {
      m_basePath = basePath;
    }
    // The enabled flag is taken only together with a non-null override string; passing true with a
    // null string leaves the override disabled.
    if (versionStringOverride != null) {
      m_versionStringOverrideEnabled = versionStringOverrideEnabled;
      m_versionStringOverride = versionStringOverride;
    }
  }

  @Override
  public HttpClient getHTTPClient() {
    return m_httpClient;
  }

  @Override
  public int getStorefrontID() {
    return m_storefrontID;
  }

  @Override
  public HTTPScheme getHTTPScheme() {
    return HTTPScheme.HTTP;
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

  @Override
  public ClientData getClientData() {
    return m_clientData;
  }

  /**
   * Not final, so ClientData can be swapped after construction; getClientData returns the latest
   * value.
   */
  public void setClientData(ClientData clientData) {
    m_clientData = clientData;
  }
}
