package com.zaltadex.store.storefront.client;

/**
 * The configuration provides the means to set up an instance of the client, this implementation is
 * simply defining an explicit set of parameters
 * 
 * 
 */
@Deprecated
public interface Config {

    /**
     * The scheme is a request level setting that is defined as anything that may be used to specify
     * the protocol being worked against.
     */
    @Deprecated
    @SuppressWarnings("javadoc")
    enum Scheme {
        HTTP("http"), HTTPS("https");

        private String m_scheme;

        private Scheme(String scheme) {
            m_scheme = scheme;
        }

        public String getScheme() {
            return m_scheme;
        }
    };

    /**
     * Retrieves the name of the control the requests will be directed to from this configuration
     * 
     * @return control ID String eg. "store"
     */
    public String getControlID();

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
     * Retrieves the value of the User Agent header that will be applied to the request
     * 
     * @return user agent value eg. "android/2.1"
     */
    public String getUserAgent();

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
     * Retrieves the current scheme in use for normal API requests
     * 
     * @return the scheme used to perform a request
     * @deprecated Define the scheme in the request not the config
     */
    @Deprecated
    public Config.Scheme getGeneralScheme();

    /**
     * Retrieves the current scheme in use for preview API requests
     * 
     * @return the scheme used to perform a request
     * @deprecated Define the scheme in the request not the config
     */
    @Deprecated
    public Config.Scheme getPreviewScheme();

    /**
     * Retrieves the current scheme in use for authentication API requests
     * 
     * @return the scheme used to perform a request
     * @deprecated Define the scheme in the request not the config
     */
    @Deprecated
    public Config.Scheme getAuthenticationScheme();
}
