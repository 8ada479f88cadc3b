package com.zaltadex.store.storefront.client.support;

import com.onmobile.apache.http.HttpResponse;

import java.io.IOException;

/**
 *	Implementation that does not interpret any part of the response apart for discovering error conditions, 
 *	used by the {@link BaseClient} to acquire the raw httpResponse. 
 * 
 *
 */
public class HttpResonseStorefrontResponseHandler extends AbstractStorefrontRawResponseHandler<HttpResponse> {

    @Override
    protected HttpResponse convert(HttpResponse response) throws IOException {
        return response;
    }

}
