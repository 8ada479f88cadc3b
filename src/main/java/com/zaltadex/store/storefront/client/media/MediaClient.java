package com.zaltadex.store.storefront.client.media;

import com.google.gdata.util.common.base.CharEscapers;
import com.google.gdata.util.common.base.Escaper;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.methods.HttpGet;
import com.onmobile.apache.http.client.utils.URLEncodedUtils;
import com.onmobile.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for accessing the Media service.
 * 
 */
public class MediaClient extends BaseClient
{

    // This escaper will ensure that media ids don't inject additional path elements into the URL.
    private Escaper m_uriPathEscaper;

    /**
     * Both base URLs are built once, at construction, and end in the "media/" sub path.
     * Per-request code appends the escaped media ID directly after them.
     */
    private final String m_url;
    private final String m_PreviewUrl;

    private static final String s_urlSubPath = "media/";

    @Deprecated
    public MediaClient(Config config, HttpClient httpClient)
    {
        super(config, httpClient);
        m_uriPathEscaper = CharEscapers.uriPathEscaper();
        m_url = buildBaseURL(config.getGeneralScheme(), s_urlSubPath).toString();
        m_PreviewUrl = buildBaseURL(config.getPreviewScheme(), s_urlSubPath).toString();
    }

    /**
     * Constructs a new MediaClient based on the provided configuration
     * 
     * @param config The configuration.
     */
    public MediaClient(StorefrontConfig config)
    {
        super(config);
        m_uriPathEscaper = CharEscapers.uriPathEscaper();
        m_url = buildBaseURL(config.getGeneralHTTPScheme(), s_urlSubPath).toString();
        m_PreviewUrl = buildBaseURL(config.getPreviewHTTPScheme(), s_urlSubPath).toString();
    }

    /**
     * Request a preview of the media specified by the given media ID, returns the resulting HTTP
     * response. Note that this may return a long-running or even infinite HTTP response containing
     * the preview asset.
     * 
     * Callers should properly manage the connection of the returned HTTP response.
     * 
     * @param mediaID The global media ID to request a preview for.
     * @return The HTTP response containing the preview for the media.
     */
    public HttpResponse requestPreview(String mediaID)
        throws ClientProtocolException,
            IOException
    {
        // The response is returned unconsumed. The caller owns its connection and must release it,
        // since the body may never end.
        return executeRequest(new HttpGet(getPreviewURL(mediaID)));
    }

    /**
     * Builds <preview base><escaped media ID>/preview?store_id=<storefront ID>. Only the media ID
     * is escaped; the storefront ID is appended as text without URL encoding.
     */
    public String getPreviewURL(String mediaID)
    {
    	StringBuilder url = new StringBuilder(m_PreviewUrl);

        url.append(m_uriPathEscaper.escape(mediaID)).append("/preview");

        url.append("?");
        url.append("store_id=").append(getConfig().getStorefrontID());
        
        return url.toString();

    }

    /**
     * Request a download of the media specified by the given media ID and encoding ID, returns the
     * resulting HTTP response. Note that this may return a long-running or even infinite HTTP
     * response containing the media asset, depending on the requested encoding.
     * 
     * Callers should properly manage the connection of the returned HTTP response.
     * 
     * @param mediaID The global media ID to request a download for.
     * @param encodingID The ID of the media's encoding to download.
     * @param purchaseID The ID of the purchase obtained from a previous purchase request.
     * @param userCredentials The user credentials, or null if user credentials are not to be passed
     *            in this request. If null is passed here, then the purchase ID should correspond to
     *            a previous purchase.
     * @return The HTTP response containing the download for the media.
     */
    @Deprecated
    public HttpResponse requestDownload(String mediaID, int encodingID, String purchaseID, Map<String, String> userCredentials)
        throws ClientProtocolException,
            IOException
    {
		// Delegates to the String overload with the encoding ID as decimal text, e.g. 42 becomes
		// "42".
		return requestDownload(mediaID, Integer.toString(encodingID), purchaseID, userCredentials);
    }

    /**
     * The media ID segment is followed by "/" and then the query. Query order is store_id,
     * encoding_id, purchase_id, then whatever the credentials appender adds.
     */
    public String getDownlodURL(String mediaID, String encodingID, String purchaseID, Map<String, String> userCredentials)
    {
        StringBuilder url = new StringBuilder(m_url);

        url.append(m_uriPathEscaper.escape(mediaID)).append("/");

        url.append("?");

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        queryParams.add(new BasicNameValuePair("encoding_id", encodingID));
        queryParams.add(new BasicNameValuePair("purchase_id", purchaseID));
        getCredentialsAppender().append(queryParams, userCredentials);
        // URLEncodedUtils form-encodes every name and value as UTF-8, so a space in a value
        // becomes "+".
        url.append(URLEncodedUtils.format(queryParams, "UTF-8"));

        return url.toString();
    }

    public HttpResponse requestDownload(String mediaID, String encodingID, String purchaseID, Map<String, String> userCredentials)
        throws ClientProtocolException,
            IOException
    {
        // Uses the general base URL, not the preview one.
        return executeRequest(new HttpGet(getDownlodURL(mediaID, encodingID, purchaseID, userCredentials)));
    }

    /**
     * Request a rental of the media specified by the given media ID, returns the resulting HTTP
     * response. Note that this may return a long-running or even infinite HTTP response containing
     * the media asset.
     * 
     * Callers should properly manage the connection of the returned HTTP response, and should check
     * the response code.
     * 
     * @param mediaID The global media ID to rent.
     * @param userCredentials The user credentials.
     * @return The HTTP response containing the rental for the media.
     */
    public HttpResponse requestRental(String mediaID, Map<String, String> userCredentials)
        throws ClientProtocolException,
            IOException
    {
        // Rental also uses the general base URL. The path is <base><escaped media ID>/rental, and
        // only store_id and credentials form the query.
        StringBuilder url = new StringBuilder(m_url);

        url.append(m_uriPathEscaper.escape(mediaID)).append("/rental");
        url.append("?");

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));

        getCredentialsAppender().append(queryParams, userCredentials);

        url.append(URLEncodedUtils.format(queryParams, "UTF-8"));

        return executeRequest(new HttpGet(url.toString()));
    }

}
