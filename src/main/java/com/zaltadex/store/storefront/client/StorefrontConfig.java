package com.zaltadex.store.storefront.client;

import com.zaltadex.common.http.client.HTTPScheme;
import com.onmobile.apache.http.client.HttpClient;

public interface StorefrontConfig extends Config, com.zaltadex.common.http.client.request.Config {

  /**
   * Gets the http client used by instances to perform rest requests
   * 
   * @return httpClient
   */
  public HttpClient getHTTPClient();

  /**
   * Retrieves the host name the requests will be directed to from this configuration
   * 
   * @return host name
   */
  public String getHostName();

  /**
   * Retrieves the base path the requests will be directed to from this configuration. This is the
   * modifiable path after the protocol and host name are defined.
   * 
   * @return basePath eg. "/store/storefront-service"
   */
  public String getBasePath();

  /**
   * Retrieves the store front ID that will be used in requests
   * 
   * @return the storefront ID used in requests eg. 4
   */
  public int getStorefrontID();

  /**
   * Boolean true if the version string should be overridden with what is returned from
   * getVersionStringOverride() otherwise false.
   * 
   * @return true if the version string should be overridden
   */
  public boolean isVersionStringOverrideEnabled();

  /**
   * Returns version string that will be used in place of the standard version string.
   * 
   * @return version string
   */
  public String getVersionStringOverride();

  /**
   * Retrieves the scheme in use for normal API requests
   * 
   * @return the scheme used to perform a request
   */
  public HTTPScheme getGeneralHTTPScheme();

  /**
   * Retrieves the scheme in use for preview API requests
   * 
   * @return the scheme used to perform a request
   */
  public HTTPScheme getPreviewHTTPScheme();

  /**
   * Retrieves the scheme in use for authentication API requests
   * 
   * @return the scheme used to perform a request
   */
  public HTTPScheme getAuthenticationHTTPScheme();
}
