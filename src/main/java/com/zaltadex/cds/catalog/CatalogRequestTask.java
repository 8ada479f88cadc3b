/*
 * Runs one catalog request off the main thread with AsyncTask and reports the outcome to a
 * listener. doInBackground executes the request and folds either its result or any thrown
 * exception into an AsyncTaskResponse, so no exception escapes the worker thread. onPostExecute
 * then calls onSuccess or onException. If the task is cancelled, AsyncTask calls onCancelled
 * instead of onPostExecute, and the listener receives onCancelled.
 */
package com.zaltadex.cds.catalog;

import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;

import java.io.InterruptedIOException;

public class CatalogRequestTask<D> extends AsyncTask<Void, Void, CatalogRequestTask.AsyncTaskResponse<D>> {

    private static final String sTag = LogHelper.getLogTag(CatalogRequestTask.class);

    /**
     * Fixed in the constructor. It is true when the listener is a SimpleCatalogResponseListener,
     * which makes doInBackground call execute() instead of executeSaveResponse().
     */
    private boolean mResponsedNotUsed = false;

    private final CatalogRequest<? extends D> mRequest;
    private final CatalogResponseListener<D> mResponseListener;

    public CatalogRequestTask(final CatalogRequest<? extends D> request,
                              final CatalogResponseListener<D> responseListener) {
        super();
        this.mRequest = request;
        this.mResponseListener = responseListener;

        if (mResponseListener instanceof SimpleCatalogResponseListener) {
            mResponsedNotUsed = true;
        }
    }

    @Override
    protected AsyncTaskResponse<D> doInBackground(Void... p) {
        AsyncTaskResponse<D> response;
        try {
            if (mResponsedNotUsed) {
                response = new AsyncTaskResponse<D>(mRequest.execute());
            }else {
                response = new AsyncTaskResponse<D>(mRequest.executeSaveResponse());
            }
        } catch (final Exception e) {
            // The log level depends on state. A failure while not cancelled is a warning. After
            // cancellation, an interrupt-type exception is expected and logged at debug, and
            // anything else is still a warning. In every case the exception becomes the task
            // result.
            if (!isCancelled()) {
                Log.w(sTag, String.format("CatalogRequestTask error from: %s", mRequest.toString()), e);
            } else if ( e instanceof InterruptedIOException ||
                        e instanceof InterruptedException ) {
                // These are considered normal behavior if a thread is cancelled
                Log.d(sTag, String.format("CatalogRequestTask cancelled with interrupt: %s", mRequest.toString()));
            } else {
                Log.w(sTag, String.format("CatalogRequestTask cancelled with unexpected error: %s", mRequest.toString()), e);
            }
            response = new AsyncTaskResponse<D>(e);
        }
        return response;
    }

    @Override
    protected void onCancelled() {
        Log.d(sTag, String.format("CatalogRequestTask cancelled: %s", mRequest.toString()));
        super.onCancelled();
        mResponseListener.onCancelled();
    }

    @Override
    protected void onPostExecute(AsyncTaskResponse<D> result) {
        super.onPostExecute(result);
        // A caught exception goes to onException together with the request's class. Otherwise
        // onSuccess gets the returned value plus whatever getResponse() holds on the request after
        // it ran.
        if (result.isError()) {
            Log.d(sTag, String.format("CatalogRequestTask calling error callback: %s", mRequest.toString()));
            mResponseListener.onException(mRequest.getClass(), result.getException());
        } else {
            Log.d(sTag, String.format("CatalogRequestTask calling success: %s", mRequest.toString()));
            mResponseListener.onSuccess(result.getResult(), mRequest.getResponse());
        }
    }

    /**
     * Holds either a result or an exception from one run. isError looks only at the exception, so
     * a null result from a successful request still counts as success.
     */
    protected static class AsyncTaskResponse<T> {
        private T mResult;
        private Exception mException;

        public AsyncTaskResponse(T result) {
            this.mResult = result;
        }

        public AsyncTaskResponse(Exception exception) {
            this.mException = exception;
        }

        public boolean isError() {
            return mException != null ? true : false;
        }

        public T getResult() {
            return mResult;
        }

        public Exception getException() {
            return mException;
        }

    }
}
