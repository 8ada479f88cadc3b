/*
 * Talks to the catalog service over HTTP. Each GET or POST builds a new client through
 * WebClientWrapper, applies the proxy if one is set, requires status 200 and returns the body
 * decoded as UTF-8, then shuts the client's connection manager down. Every failure leaves as an
 * unchecked RuntimeException. executeGet parses the GET text through DeserializerHelper, which
 * turns a response containing "errors" into a CatalogServiceException.
 */
package com.zaltadex.catalog.client.http;

import com.zaltadex.catalog.client.CatalogServiceException;
import com.zaltadex.catalog.client.deserializer.DeserializerHelper;
import com.onmobile.apache.http.HttpHost;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.entity.UrlEncodedFormEntity;
import com.onmobile.apache.http.client.methods.HttpGet;
import com.onmobile.apache.http.client.methods.HttpPost;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.onmobile.apache.http.util.EntityUtils;

import java.util.List;

import org.codehaus.jackson.map.DeserializerFactory;

/**
 * Helper class to call Catalog Services with the Apache HttpClient library.
 */
public class HttpHelperImpl implements HttpHelper {

    /**
     * Optional proxy, where null means a direct connection; it is read on every request, so
     * setProxy affects only later calls.
     */
    private HttpHost proxy;

    public HttpHelperImpl(){
    }

    public HttpHelperImpl(HttpHost proxy){
        this.proxy = proxy;
    }

    public HttpHelperImpl(String proxyHost, Integer proxyPort){
        this(initHttpHost(proxyHost, proxyPort));
    }

    /**
     * Both host and port must be given; if either is null, no proxy is used.
     */
    private static HttpHost initHttpHost(String proxyHost, Integer proxyPort){
        if (proxyHost != null && proxyPort != null)
            return new HttpHost(proxyHost, proxyPort);
        else
            return null;
    }

    @Override
    public String httpGetJsonText(String url) {
        HttpClient http = null;
        try {
            // Create the HttpClient object
            http = WebClientWrapper.wrapClient(new DefaultHttpClient());

            // Sets the client's default route proxy parameter, so requests from this client go
            // through the proxy.
            if (proxy != null)
                http.getParams().setParameter("http.route.default-proxy", proxy);

            // Send a request to the server using GET
            HttpGet method = new HttpGet(url);

            // Execute the request
            HttpResponse response = http.execute(method);

            // Throw an exception if HTTP status code indicates error occurred
            if (response.getStatusLine().getStatusCode() != 200) {
                // This plain Exception is caught just below and rewrapped, so for a 404 the caller
                // sees a RuntimeException with the message "Status code was: 404".
                throw new Exception("Status code was: " + response.getStatusLine().getStatusCode());
            }

            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            // Keeps the cause's message and the cause itself, so checked I/O and protocol errors
            // surface unchecked.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // Runs on success and failure alike; http is null only if building the client failed,
            // so each call releases its own connections.
            if (http != null)
                http.getConnectionManager().shutdown();
        }
    }

    @Override
    public <T> T executeGet(String url, Class<T> clazz, DeserializerFactory factory) throws CatalogServiceException {
        try {
            // A CatalogServiceException from the error check passes through unchanged; anything
            // else, including the RuntimeException for a non-200 status, is wrapped again with the
            // parse message.
            return DeserializerHelper.doDeserialize(clazz, factory, httpGetJsonText(url));
    
        } catch (CatalogServiceException catExc) {
            throw catExc;
        } catch (Throwable t) {
            throw new RuntimeException("Can't parse response from Catalog Service", t);
        }
    }

    /**
     * @param proxy the proxy to set
     */
    public void setProxy(HttpHost proxy) {
        this.proxy = proxy;
    }

    @Override
    public String httpPostJsonText(String url, List<NameValuePair> nameValuePairs) {
        HttpClient http = null;
        try {
            // Create the HttpClient object
            http = WebClientWrapper.wrapClient(new DefaultHttpClient());

            if (proxy != null)
                http.getParams().setParameter("http.route.default-proxy", proxy);

            // Send a request to the server using POST
            HttpPost method = new HttpPost(url);

            // Sends the pairs as a URL-encoded form body.
            method.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute the request
            HttpResponse response = http.execute(method);

            // Throw an exception if HTTP status code indicates error occurred
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new Exception("Status code was: " + response.getStatusLine().getStatusCode());
            }

            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (http != null)
                http.getConnectionManager().shutdown();
        }
    }

}
