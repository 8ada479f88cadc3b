/*
 * Receives a catalog request's outcome: cancellation, success with its HTTP response, or the
 * exception raised, plus configuration-change notices.
 */
package com.zaltadex.cds.catalog;

import com.onmobile.apache.http.HttpResponse;

public interface CatalogResponseListener<D> {
    void onConfigurationChanged();

    void onCancelled();

    void onSuccess(final D output, HttpResponse httpResponse);

    void onException(final Class<?> aClass, final Exception e);
}
