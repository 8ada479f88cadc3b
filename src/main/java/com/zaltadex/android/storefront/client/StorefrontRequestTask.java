package com.zaltadex.android.storefront.client;

import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.store.storefront.client.support.StorefrontRequest;

/**
 * Runs one StorefrontRequest as an AsyncTask and reports to a StorefrontResponseListener on the UI
 * thread: onPostExecute after a normal finish, onCancelled instead after cancel().
 */
@Deprecated
public class StorefrontRequestTask<D> extends AsyncTask<Void, Void, StorefrontRequestTask.AsyncTaskResponse<D>> {

    private static final String sTag = StorefrontRequestTask.class.getSimpleName();

    /**
     * The wildcard bounds let a request that yields any subtype of D feed a listener typed on D.
     */
    private final StorefrontRequest<? extends D, ? extends StorefrontRequest<D, ?>> mRequest;
    private final StorefrontResponseListener<D> mResponseListener;

    /**
     * @param request The request to execute
     * @param responseListener The callback to receive the request's response
     */
    public StorefrontRequestTask(StorefrontRequest<? extends D, ? extends StorefrontRequest<D, ?>> request,
            StorefrontResponseListener<D> responseListener) {

        mRequest = request;
        mResponseListener = responseListener;
    }

    @Override
    protected AsyncTaskResponse<D> doInBackground(Void... params) {

        return null;
    }

    @Override
    protected void onCancelled() {

        // mRequest is dereferenced for logging in every callback, so it must not be null.
        Log.d(sTag, String.format("StorefrontRequestTask cancelled: %s", mRequest.toString()));
        super.onCancelled();
        mResponseListener.onCancelled();
    }

    @Override
    protected void onPostExecute(AsyncTaskResponse<D> result) {

        super.onPostExecute(result);
        // The outcome depends only on the exception, so a response holding a null result still
        // goes to onSuccess with null.
        if (result.isError()) {
            Log.d(sTag, String.format("StorefrontRequestTask calling error callback: %s", mRequest.toString()));
            // The request's runtime class is passed so one listener shared by several requests can
            // tell which one failed.
            mResponseListener.onException(mRequest.getClass(), result.getException());
        } else {
            Log.d(sTag, String.format("StorefrontRequestTask calling success: %s", mRequest.toString()));
            mResponseListener.onSuccess(result.getResult());
        }
    }

    /**
     * Carries either a result or an exception from the background thread to onPostExecute; each
     * constructor sets one field and leaves the other null.
     */
    protected static class AsyncTaskResponse<T> {

        private T mResult;
        private Exception mException;

        /**
         * @param result The result of the request
         */
        public AsyncTaskResponse(T result) {

            mResult = result;
        }

        /**
         * @param exception An exception thrown by the background thread to be passed on in the UI thread
         */
        public AsyncTaskResponse(Exception exception) {

            // A null exception here gives a response that reads as a success with a null result.
            this.mException = exception;
        }

        /**
         * @return True if an exception was specified (indicating failure).
         */
        public boolean isError() {

            return mException != null;
        }

        /**
         * @return The result object of the background task, may be NULL
         */
        public T getResult() {

            return mResult;
        }

        /**
         * @return The exception that was thrown, null if none
         */
        public Exception getException() {

            return mException;
        }
    }
}
