/*
 * Presents a single HttpClient that owns a plain catalog client and an Apache CachingHttpClient
 * built on top of it, so cached and uncached requests share one backend and one configuration.
 * Only the URI-plus-ResponseHandler execute overload chooses between the two: subscription and
 * banner JSON paths go straight to the catalog client, and every other path goes through the
 * cache. All other execute overloads, every configuration getter and setter, and equals, hashCode
 * and toString delegate to the catalog client. Besides that routing, only the cache statistics and
 * cache capability queries read the caching client.
 */
package com.zaltadex.cds.catalog;

import android.content.Context;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.onmobile.apache.http.ConnectionReuseStrategy;
import com.onmobile.apache.http.HttpHost;
import com.onmobile.apache.http.HttpRequest;
import com.onmobile.apache.http.HttpRequestInterceptor;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.HttpResponseInterceptor;
import com.onmobile.apache.http.auth.AuthSchemeRegistry;
import com.onmobile.apache.http.client.AuthenticationHandler;
import com.onmobile.apache.http.client.AuthenticationStrategy;
import com.onmobile.apache.http.client.BackoffManager;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.ConnectionBackoffStrategy;
import com.onmobile.apache.http.client.CookieStore;
import com.onmobile.apache.http.client.CredentialsProvider;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.HttpRequestRetryHandler;
import com.onmobile.apache.http.client.RedirectHandler;
import com.onmobile.apache.http.client.RedirectStrategy;
import com.onmobile.apache.http.client.ResponseHandler;
import com.onmobile.apache.http.client.UserTokenHandler;
import com.onmobile.apache.http.client.methods.HttpUriRequest;
import com.onmobile.apache.http.conn.ClientConnectionManager;
import com.onmobile.apache.http.conn.ConnectionKeepAliveStrategy;
import com.onmobile.apache.http.conn.routing.HttpRoutePlanner;
import com.onmobile.apache.http.cookie.CookieSpecRegistry;
import com.onmobile.apache.http.impl.client.cache.CacheConfig;
import com.onmobile.apache.http.impl.client.cache.CachingHttpClient;
import com.onmobile.apache.http.params.HttpParams;
import com.onmobile.apache.http.protocol.HttpContext;
import com.onmobile.apache.http.protocol.HttpRequestExecutor;

import java.io.IOException;

public class CachingCatalogHttpClient implements HttpClient {

    /**
     * Direct client used for pass-through requests and for every setting. It is also the backend
     * the cache forwards to, so it carries both kinds of traffic.
     */
    private final CatalogHttpClient catalogHttpClient;

    /**
     * Caching decorator over catalogHttpClient. A request sent here is answered from the cache
     * when possible and otherwise forwarded to the same catalogHttpClient instance, not to a
     * separate connection setup.
     */
    private final CachingHttpClient cachingHttpClient;

    private static final String sTag = LogHelper.getLogTag(CachingCatalogHttpClient.class);
    
    /**
     * The catalog client must be built first because the caching client takes it as its backend.
     * The two stay paired for the wrapper's lifetime, since both fields are final.
     */
    public CachingCatalogHttpClient(
            final HttpParams httpParams, final CacheConfig cacheConfig) {
        super();
        catalogHttpClient = new CatalogHttpClient(httpParams);
        cachingHttpClient = new CachingHttpClient(catalogHttpClient, cacheConfig);
    }
    
    /**
     * Same pairing as the other constructor. The context and resource are handed unchanged to the
     * catalog client, and the cache is then layered on that instance.
     */
    public CachingCatalogHttpClient(
            final Context context,
            final int resource,
            final HttpParams httpParams,
            final CacheConfig cacheConfig) {
        super();
        catalogHttpClient = new CatalogHttpClient(context, resource, httpParams);
        cachingHttpClient = new CachingHttpClient(catalogHttpClient, cacheConfig);
    }

    /**
     * The hit, miss and update counters cover only requests routed through the caching client.
     * Pass-through paths and the other execute overloads never touch them.
     */
    public long getCacheHits() {
        return cachingHttpClient.getCacheHits();
    }

    public long getCacheMisses() {
        return cachingHttpClient.getCacheMisses();
    }

    public long getCacheUpdates() {
        return cachingHttpClient.getCacheUpdates();
    }

    /**
     * Reports the caching client's setting from the CacheConfig given at construction, not the
     * backend's.
     */
    public boolean supportsRangeAndContentRangeHeaders() {
        return cachingHttpClient.supportsRangeAndContentRangeHeaders();
    }

    public boolean isSharedCache() {
        return cachingHttpClient.isSharedCache();
    }

    /**
     * Every parameter, strategy, handler and cookie accessor below acts on catalogHttpClient.
     * Because that same instance is the cache's backend, a change made here applies to both cached
     * and pass-through requests.
     */
    public final HttpParams getParams() {
        return catalogHttpClient.getParams();
    }

    public void setParams(final HttpParams params) {
        catalogHttpClient.setParams(params);
    }

    public final ClientConnectionManager getConnectionManager() {
        return catalogHttpClient.getConnectionManager();
    }

    public final HttpRequestExecutor getRequestExecutor() {
        return catalogHttpClient.getRequestExecutor();
    }

    public final AuthSchemeRegistry getAuthSchemes() {
        return catalogHttpClient.getAuthSchemes();
    }

    public void setAuthSchemes(final AuthSchemeRegistry authSchemeRegistry) {
        catalogHttpClient.setAuthSchemes(authSchemeRegistry);
    }

    public final ConnectionBackoffStrategy getConnectionBackoffStrategy() {
        return catalogHttpClient.getConnectionBackoffStrategy();
    }

    public void setConnectionBackoffStrategy(final ConnectionBackoffStrategy connectionBackoffStrategy) {
        catalogHttpClient.setConnectionBackoffStrategy(connectionBackoffStrategy);
    }

    public final CookieSpecRegistry getCookieSpecs() {
        return catalogHttpClient.getCookieSpecs();
    }

    public final BackoffManager getBackoffManager() {
        return catalogHttpClient.getBackoffManager();
    }

    public void setBackoffManager(final BackoffManager backoffManager) {
        catalogHttpClient.setBackoffManager(backoffManager);
    }

    public void setCookieSpecs(final CookieSpecRegistry cookieSpecRegistry) {
        catalogHttpClient.setCookieSpecs(cookieSpecRegistry);
    }

    public final ConnectionReuseStrategy getConnectionReuseStrategy() {
        return catalogHttpClient.getConnectionReuseStrategy();
    }

    public void setReuseStrategy(final ConnectionReuseStrategy reuseStrategy) {
        catalogHttpClient.setReuseStrategy(reuseStrategy);
    }

    public final ConnectionKeepAliveStrategy getConnectionKeepAliveStrategy() {
        return catalogHttpClient.getConnectionKeepAliveStrategy();
    }

    public void setKeepAliveStrategy(final ConnectionKeepAliveStrategy keepAliveStrategy) {
        catalogHttpClient.setKeepAliveStrategy(keepAliveStrategy);
    }

    public final HttpRequestRetryHandler getHttpRequestRetryHandler() {
        return catalogHttpClient.getHttpRequestRetryHandler();
    }

    public void setHttpRequestRetryHandler(final HttpRequestRetryHandler retryHandler) {
        catalogHttpClient.setHttpRequestRetryHandler(retryHandler);
    }

    @Deprecated
    public final RedirectHandler getRedirectHandler() {
        return catalogHttpClient.getRedirectHandler();
    }

    @Deprecated
    public void setRedirectHandler(final RedirectHandler redirectHandler) {
        catalogHttpClient.setRedirectHandler(redirectHandler);
    }

    public final RedirectStrategy getRedirectStrategy() {
        return catalogHttpClient.getRedirectStrategy();
    }

    public void setRedirectStrategy(final RedirectStrategy redirectStrategy) {
        catalogHttpClient.setRedirectStrategy(redirectStrategy);
    }

    @Deprecated
    public final AuthenticationHandler getTargetAuthenticationHandler() {
        return catalogHttpClient.getTargetAuthenticationHandler();
    }

    @Deprecated
    public void setTargetAuthenticationHandler(final AuthenticationHandler targetAuthHandler) {
        catalogHttpClient.setTargetAuthenticationHandler(targetAuthHandler);
    }

    public final AuthenticationStrategy getTargetAuthenticationStrategy() {
        return catalogHttpClient.getTargetAuthenticationStrategy();
    }

    public void setTargetAuthenticationStrategy(final AuthenticationStrategy targetAuthStrategy) {
        catalogHttpClient.setTargetAuthenticationStrategy(targetAuthStrategy);
    }

    @Deprecated
    public final AuthenticationHandler getProxyAuthenticationHandler() {
        return catalogHttpClient.getProxyAuthenticationHandler();
    }

    @Deprecated
    public void setProxyAuthenticationHandler(final AuthenticationHandler proxyAuthHandler) {
        catalogHttpClient.setProxyAuthenticationHandler(proxyAuthHandler);
    }

    public final AuthenticationStrategy getProxyAuthenticationStrategy() {
        return catalogHttpClient.getProxyAuthenticationStrategy();
    }

    public void setProxyAuthenticationStrategy(final AuthenticationStrategy proxyAuthStrategy) {
        catalogHttpClient.setProxyAuthenticationStrategy(proxyAuthStrategy);
    }

    public final CookieStore getCookieStore() {
        return catalogHttpClient.getCookieStore();
    }

    public void setCookieStore(final CookieStore cookieStore) {
        catalogHttpClient.setCookieStore(cookieStore);
    }

    public final CredentialsProvider getCredentialsProvider() {
        return catalogHttpClient.getCredentialsProvider();
    }

    public void setCredentialsProvider(final CredentialsProvider credentialsProvider) {
        catalogHttpClient.setCredentialsProvider(credentialsProvider);
    }

    public final HttpRoutePlanner getRoutePlanner() {
        return catalogHttpClient.getRoutePlanner();
    }

    public void setRoutePlanner(final HttpRoutePlanner routePlanner) {
        catalogHttpClient.setRoutePlanner(routePlanner);
    }

    public final UserTokenHandler getUserTokenHandler() {
        return catalogHttpClient.getUserTokenHandler();
    }

    public void setUserTokenHandler(final UserTokenHandler userTokenHandler) {
        catalogHttpClient.setUserTokenHandler(userTokenHandler);
    }

    /**
     * Interceptors are registered on the backend client only. A request answered from the cache
     * never reaches the backend, so these interceptors run only when a request actually goes to
     * catalogHttpClient.
     */
    public int getResponseInterceptorCount() {
        return catalogHttpClient.getResponseInterceptorCount();
    }

    public HttpResponseInterceptor getResponseInterceptor(final int index) {
        return catalogHttpClient.getResponseInterceptor(index);
    }

    public HttpRequestInterceptor getRequestInterceptor(final int index) {
        return catalogHttpClient.getRequestInterceptor(index);
    }

    public int getRequestInterceptorCount() {
        return catalogHttpClient.getRequestInterceptorCount();
    }

    public void addResponseInterceptor(final HttpResponseInterceptor itcp) {
        catalogHttpClient.addResponseInterceptor(itcp);
    }

    public void addResponseInterceptor(final HttpResponseInterceptor itcp,
        final int index) {
        catalogHttpClient.addResponseInterceptor(itcp, index);
    }

    public void clearResponseInterceptors() {
        catalogHttpClient.clearResponseInterceptors();
    }

    public void addRequestInterceptor(final HttpRequestInterceptor itcp) {
        catalogHttpClient.addRequestInterceptor(itcp);
    }

    public void addRequestInterceptor(final HttpRequestInterceptor itcp,
        final int index)  {
        catalogHttpClient.addRequestInterceptor(itcp, index);
    }

    public void clearRequestInterceptors() {
        catalogHttpClient.clearRequestInterceptors();
    }

    /**
     * Equality and hashing are delegated so the wrapper behaves like its inner catalog client. It
     * counts as equal to itself and to anything the catalog client reports as equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        return obj == this || catalogHttpClient.equals(obj);
    }

    /**
     * This overload and the three other execute variants without a ResponseHandler always bypass
     * the cache and call the catalog client directly.
     */
    public final HttpResponse execute(final HttpUriRequest request)
            throws IOException, ClientProtocolException {
        return catalogHttpClient.execute(request);
    }

    public final HttpResponse execute(final HttpUriRequest request, final HttpContext context)
            throws IOException, ClientProtocolException {
        return catalogHttpClient.execute(request, context);
    }

    public final HttpResponse execute(final HttpHost target, final HttpRequest request)
            throws IOException, ClientProtocolException {
        return catalogHttpClient.execute(target, request);
    }

    public final HttpResponse execute(final HttpHost target, final HttpRequest request,
            final HttpContext context) throws IOException, ClientProtocolException {
        return catalogHttpClient.execute(target, request, context);
    }

    /**
     * This is the only entry point that can use the cache. It decides per request from the URI
     * path and returns whatever the chosen client's handler produces.
     */
    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler) 
        throws IOException, ClientProtocolException
    {
        T output;
        // String.matches needs the whole path to match. The path must either end in
        // /json/<digits>/subscription/ with the trailing slash, or contain /json/<digits>/banners/
        // followed by anything. For example, /v2/json/5/subscription/ and /json/12/banners/home
        // bypass the cache, while /json/5/subscription (no slash), /json/5/subscription/extra and
        // /json/x/banners/a are cached.
        if ( request.getURI().getPath().matches(".*/json/\\d+/subscription/")
             || request.getURI().getPath().matches(".*/json/\\d+/banners/.*") ) {
            Log.d(sTag, request.getURI().toString() + " is pass through");
            // Subscription and banner responses skip the cache entirely, so they are neither
            // stored nor served from it.
            output = catalogHttpClient.execute(request, responseHandler);
        } else {
            Log.d(sTag, request.getURI().toString() + " is caching");
            // Everything else goes to the caching client. On a miss it forwards to
            // catalogHttpClient and may store the response for later identical requests.
            output = cachingHttpClient.execute(request, responseHandler);
        }
        return output;
    }

    /**
     * When an HttpContext is supplied, the request skips the cache even for paths that the
     * context-free overload would cache.
     */
    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler,
        final HttpContext context) throws IOException, ClientProtocolException
    {
        return catalogHttpClient.execute(request, responseHandler, context);
    }

    public <T> T execute(final HttpHost target, final HttpRequest request,
        final ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException
    {
        return catalogHttpClient.execute(target, request, responseHandler);
    }

    public <T> T execute(final HttpHost target, final HttpRequest request,
        final ResponseHandler<? extends T> responseHandler,
        final HttpContext context) throws IOException, ClientProtocolException
    {
        return catalogHttpClient.execute(target, request, responseHandler, context);
    }

    /**
     * Kept consistent with equals by using the catalog client's hash code.
     */
    @Override
    public int hashCode()
    {
        return catalogHttpClient.hashCode();
    }

    /**
     * Removal affects only the catalog client's interceptor lists, the same lists the add methods
     * fill.
     */
    public void removeResponseInterceptorByClass(final Class<? extends HttpResponseInterceptor> clazz) {
        catalogHttpClient.removeResponseInterceptorByClass(clazz);
    }

    public void removeRequestInterceptorByClass(final Class<? extends HttpRequestInterceptor> clazz) {
        catalogHttpClient.removeRequestInterceptorByClass(clazz);
    }

    /**
     * The string form is the catalog client's, so log output cannot tell the wrapper apart from
     * its inner client.
     */
    @Override
    public String toString()
    {
        return catalogHttpClient.toString();
    }
}
