/*
 * Turns a credential strategy that reports through callbacks into a blocking call. The request is
 * posted to the activity's UI thread while the calling thread waits on a WaitLock. The private
 * responder stores whichever result arrives, then releases the lock. Subclasses implement the
 * non-blocking request and mayNeedUI, which AbstractAuthenticationStrategy consults to decide
 * whether to run the request on a foreground activity.
 */
package com.zaltadex.cds.auth.support;

import android.app.Activity;

import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.auth.UserCredentialStrategy;

import java.util.Map;

public abstract class AbstractUserInputUserCredentialStrategy extends
        AbstractUserCredentialStrategy {

    @Override
    public Map<String, String> getUserCredentials(final Activity activity)
            throws UserCancelledException, UserCredentialException {
        final WaitLock lock = new WaitLock();
        final DialogUserCredentialResultsResponder responder = new DialogUserCredentialResultsResponder(
                lock);
        // activity must be non-null. The request runs on the UI thread while this thread blocks
        // below, so this method must not itself be called on that UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserCredentialsNonBlocking(activity, responder);
            }
        });

        try {
            lock.await();
        } catch (InterruptedException e) {
            // Interruption ends the wait and is reported as a credential failure rather than
            // retried.
            throw new UserCredentialException(e);
        }

        // Results are checked in a fixed order; a callback delivering null credentials with no
        // exception ends in the final "No results" exception.
        if (responder.mUserCredentials != null) {
            return responder.mUserCredentials;
        } else if (responder.mUserCredentialException != null) {
            throw responder.mUserCredentialException;
        } else if (responder.mRuntimeException != null) {
            throw responder.mRuntimeException;
        } else {
            throw new UserCredentialException("No results from user creds dialog.");
        }
    }

    /**
     * Tells AbstractAuthenticationStrategy whether credentials must be gathered through a
     * foreground activity; when false it calls the strategy directly.
     */
    public abstract boolean mayNeedUI();

    /**
     * Fields are written on the UI thread and read by the waiting thread; because WaitLock's
     * methods synchronize on one object, values stored before clearWait are visible after await
     * returns.
     */
    private class DialogUserCredentialResultsResponder implements
            UserCredentialStrategy.UserCredentialResultsResponder {

        public UserCredentialException mUserCredentialException;
        public RuntimeException mRuntimeException;
        public Map<String, String> mUserCredentials;

        private final WaitLock mWaitLock;

        private DialogUserCredentialResultsResponder(WaitLock waitLock) {
            mWaitLock = waitLock;
        }

        @Override
        public void userCredentialsRetrieved(Map<String, String> credentials) {
            mUserCredentials = credentials;
            mWaitLock.clearWait();

        }

        @Override
        public void userCredentialFailure(
                UserCredentialException userCredentialException) {
            mUserCredentialException = userCredentialException;
            mWaitLock.clearWait();
        }

        @Override
        public void userCredentialFailure(RuntimeException runtimeException) {
            mRuntimeException = runtimeException;
            mWaitLock.clearWait();

        }

    }

}
