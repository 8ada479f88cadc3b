package com.zaltadex.android.storefront.client;

/**
 * StorefrontRequestTask calls exactly one of these per run: onSuccess or onException after
 * completion, or onCancelled if cancelled.
 */
public interface StorefrontResponseListener<D> {

    /**
     * Called when the requested resource was loaded successfully
     *
     * @param result The requested resource
     */
    public void onSuccess(D result);

    /**
     * Called when the request failed.
     *
     * @param requestClass The class of the request that failed
     * @param exception The exception that caused the request to fail
     */
    public void onException(Class<?> requestClass, Exception exception);

    /**
     * This method is called if the underlying request is cancelled
     */
    public void onCancelled();
}
