/*
 * Base for splash-screen requests: a subclass builder collects a SplashScreenConfig and an
 * optional store ID, build validates them and construct creates the request. The request takes its
 * scheme and version segment from the config, builds a typed response handler, and appends the
 * store ID as the last path element of the URL its superclass builds.
 */
package com.zaltadex.splashscreen.client.support;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.common.http.client.request.Request;
import com.zaltadex.splashscreen.client.SplashScreenConfig;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SplashScreenRequest<T> extends Request<T> {

  private static Logger s_logger = LoggerFactory.getLogger(SplashScreenRequest.class);

  private final SplashScreenConfig config;
  private static final String c_versionString = "v1";
  private long storeID;

  protected SplashScreenRequest(AbstractSplashScreenRequestBuilder<T, ?, ?> builder) {
    super(builder);
    config = builder.config;
    // A store ID set on the builder wins; otherwise the config's storefront ID is used, e.g. with
    // no storeID call and storefront 4 the URL ends in /4.
    if (builder.storeID == null) {
      storeID = config.getStorefrontID();
    } else {
      storeID = builder.storeID;
    }
  }

  @Override
  protected SplashScreenConfig getConfig() {
    return config;
  }

  @Override
  protected BasicSplashScreenResponseHandler<T> getResponseHandler() {
    // A new handler is made on each call, typed by getResponseClass.
    return new BasicSplashScreenResponseHandler<>(getResponseClass());
  }

  @Override
  protected String getVersionString() {
    // Yields "v1" unless the config enables an override, in which case its override string is
    // used.
    return config.isVersionStringOverrideEnabled() ? config.getVersionStringOverride() : c_versionString;
  }

  @Override
  protected URLBuilder getURL() {
    URLBuilder urlBuilder = super.getURL();
    // Add what we need and return it
    urlBuilder.appendPathElement(Long.toString(storeID));
    return urlBuilder;
  }

  @Override
  protected HTTPScheme getHTTPScheme() {
    return this.getConfig().getHTTPScheme();
  }

  @Override
  public T execute() throws ClientProtocolException, IOException {
    return super.execute();
  }

  protected static abstract class AbstractSplashScreenRequestBuilder<T, Y extends SplashScreenRequest<T>, R extends AbstractSplashScreenRequestBuilder<T, Y, R>> extends
      Request.AbstractRequestBuilder<T, Y, R> {

    private SplashScreenConfig config;
    private Long storeID;

    @Override
    protected boolean isEmptyString(String str) {
      return str == null || str.trim().length() == 0;
    }

    @Override
    protected void validate() {
      // Rejects an explicit store ID of zero or less, or, when none is set, a config storefront ID
      // of zero or less; that second check reads config, so config must be set before build if
      // storeID is never called.
      if ((storeID != null && storeID <= 0) || storeID == null && config.getStorefrontID() <= 0) {
        throw new IllegalStateException();
      }
    }

    @Override
    public Y build() {
      validate();
      return construct();
    }

    public R config(SplashScreenConfig config) {
      super.config(config);
      this.config = config;
      return self();
    }

    public R storeID(long storeID) {
      this.storeID = storeID;
      return self();
    }

    @Override
    protected abstract Y construct();

    @Override
    protected abstract R self();
  }
}
