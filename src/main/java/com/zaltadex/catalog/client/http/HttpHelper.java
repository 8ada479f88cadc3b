package com.zaltadex.catalog.client.http;

import com.zaltadex.catalog.client.CatalogServiceException;
import com.onmobile.apache.http.NameValuePair;

import java.util.List;

import org.codehaus.jackson.map.DeserializerFactory;

/**
 * Access point for Catalog Service calls. In HttpHelperImpl, transport failures and non-200
 * responses surface as RuntimeException, while executeGet throws CatalogServiceException for
 * errors reported by the service.
 */
public interface HttpHelper {

    /**
     * Execute HTTP GET request to Catalog Service
     * @param <T>
     * @param url method URL
     * @param clazz
     * @param factory
     * @return deserialized object
     * @throws CatalogServiceException when the response contains errors
     */
    public <T> T executeGet(String url, Class<T> clazz, DeserializerFactory factory) throws CatalogServiceException;

    /**
     * Execute an HTTP GET Service and fetch JSON string
     * @param url non blank URL of the JSON service
     * @return {@link String} containing JSON with the data requested
     */
    public String httpGetJsonText(String url);

    /**
     * Execute an HTTP POST Service and fetch JSON string
     * @param serviceUrl non blank URL of the JSON POST service
     * @param nameValuePairs values to be sent for POST method
     * @return {@link String} containing JSON with the data requested
     */
    public String httpPostJsonText(String serviceUrl, List<NameValuePair> nameValuePairs);

}
