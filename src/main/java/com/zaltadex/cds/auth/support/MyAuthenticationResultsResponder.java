/*
 * Collects the outcome of an authentication attempt for a thread blocked on a WaitLock. Each
 * callback stores its result kind and payload, then clears the lock; getResult, getCredentials and
 * getException read what was stored.
 */
package com.zaltadex.cds.auth.support;

import com.zaltadex.cds.auth.AuthenticationStrategy;

import java.util.Map;

public class MyAuthenticationResultsResponder implements
        AuthenticationStrategy.AuthenticationResultsResponder {
    private final WaitLock mLock;
    /**
     * Null until a callback fires; a later callback overwrites the earlier result.
     */
    private Result mResult;
    private Exception mException;
    private Map<String, String> credentials;

    public MyAuthenticationResultsResponder(WaitLock lock) {
        mLock = lock;
    }

    @Override
    public void authenticationSuccess(Map<String, String> credentials) {
        this.mResult = Result.SUCCESS;
        this.credentials = credentials;

        mLock.clearWait();

    }

    @Override
    public void authenticationCancelled() {
        this.mResult = Result.CANCELLED;

        mLock.clearWait();
    }

    @Override
    public void authenticationFailure(Exception ex) {
        this.mResult = Result.FAILURE;
        this.mException = ex;

        mLock.clearWait();
    }

    public Result getResult() {
        return mResult;
    }

    public Map<String, String> getCredentials() {
        return credentials;
    }

    public boolean wasSuccessful() {
        return (mResult == Result.SUCCESS);
    }

    /**
     * Only set by authenticationFailure; stays null after success or cancellation.
     */
    public Exception getException() {
        return mException;
    }

    public enum Result {
        SUCCESS,
        FAILURE,
        CANCELLED
    }

}
