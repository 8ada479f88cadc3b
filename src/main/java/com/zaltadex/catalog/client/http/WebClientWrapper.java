package com.zaltadex.catalog.client.http;

import com.onmobile.apache.http.client.HttpClient;

/**
 * Prepares the HTTP client HttpHelperImpl sends each request with.
 */
class WebClientWrapper {

    /**
     * The client is used as given: plain HTTP needs nothing more, and HTTPS keeps the default
     * certificate checks (no trust-all socket factory is installed).
     */
    static HttpClient wrapClient(HttpClient client) {
        return client;
    }
}
