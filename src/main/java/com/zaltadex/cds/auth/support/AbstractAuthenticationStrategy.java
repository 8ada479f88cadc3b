/*
 * Obtains user credentials for an authentication strategy. If the configured credential strategy
 * is a user-input strategy that may need UI, it runs the non-blocking credential request on the
 * foreground activity. It then blocks the calling thread on a WaitLock until a
 * MyAuthenticationResultsResponder reports success, cancellation or failure. In every other case
 * it calls the credential strategy directly. The application set through setContext or
 * setApplication is read only on the UI path.
 */
package com.zaltadex.cds.auth.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.AuthenticationStrategy;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.auth.UserCredentialStrategy;

import java.util.Map;

public abstract class AbstractAuthenticationStrategy implements
        AuthenticationStrategy, RequiresApplicationContext {
    private static final String sTag = LogHelper
            .getLogTag(AbstractAuthenticationStrategy.class);
    /**
     * Used to post the credential UI to a foreground activity; only read when the credential
     * strategy may need UI.
     */
    private LwmMusicStoreApp mApplication;
    private UserCredentialStrategy mUserCredentialStrategy;
    private AuthenticationResultsResponder mAuthenticationResultsResponder;

    public UserCredentialStrategy getUserCredentialStrategy() {
        return mUserCredentialStrategy;
    }

    @Override
    public void setUserCredentialStrategy(
            UserCredentialStrategy userCredentialStrategy) {
        mUserCredentialStrategy = userCredentialStrategy;
    }

    @Override
    public void setContext(Context context) {
        // The context must be the LwmMusicStoreApp instance itself; any other Context type fails
        // here with a ClassCastException.
        mApplication = (LwmMusicStoreApp) context;
    }

    public LwmMusicStoreApp getApplication() {
        return mApplication;
    }

    public void setApplication(LwmMusicStoreApp application) {
        mApplication = application;
    }

    @Override
    public boolean handleAuthenticationError(String msg) {
        // Reports false for every message by default.
        return false;
    }

    @Override
    public Map<String, String> getUserCredentials()
            throws UserCancelledException, AuthenticationException,
            UserCredentialException {

        Map<String, String> credentials = null;

        // Non-blocking strategies supply credentials directly
        if (getUserCredentialStrategy() instanceof NonBlockingUserCredentialStrategy) {
            // Delegates to the single-argument overload with no activity and returns its result
            // unchanged.
            credentials = getUserCredentials(null);
        } else {
            // One-shot lock and responder: each responder callback records the outcome before
            // clearing the lock, so the outcome is readable once await returns.
            final WaitLock lock = new WaitLock();
            final MyAuthenticationResultsResponder responder = new MyAuthenticationResultsResponder(
                    lock);

            final LwmMusicStoreApp app = mApplication;

            if (getUserCredentialStrategy() instanceof AbstractUserInputUserCredentialStrategy
                    && ((AbstractUserInputUserCredentialStrategy) getUserCredentialStrategy())
                            .mayNeedUI()) {

                LwmMusicStoreApp.UIAction action = new LwmMusicStoreApp.UIAction() {
                    private final LwmMusicStoreApp mApp = app;

                    @Override
                    public void run(Activity activity) {
                        getUserCredentialsNonBlocking(activity, responder);
                    }
                };
                // When no foreground activity takes the action, the responder goes to
                // notifyForLoginCredentials instead, which throws UnsupportedOperationException
                // unless a subclass overrides it.
                if (!app.runOnForegroundActivity(action)) {
                    notifyForLoginCredentials(responder);
                }

                // done turns true as soon as await returns, so only an InterruptedException from
                // await sends the loop back to wait again.
                boolean done = false;
                while (!done) {
                    try {
                        lock.await();
                        done = true;

                        switch (responder.getResult()) {
                        case SUCCESS:
                            credentials = responder.getCredentials();
                            break;
                        case CANCELLED:
                            throw new UserCancelledException();
                        // An AuthenticationException or unchecked exception is rethrown as is; any
                        // other exception, for example a checked IOException, becomes the cause of
                        // a new AuthenticationException.
                        case FAILURE: {
                            Log.e(sTag, "Auth problem");
                            Exception ex = responder.getException();
                            if (ex instanceof AuthenticationException) {
                                throw (AuthenticationException) ex;
                            } else if (ex instanceof RuntimeException) {
                                throw (RuntimeException) ex;
                            } else {
                                throw new AuthenticationException(ex);
                            }
                        }
                        default:
                            throw new AuthenticationException();
                        }
                    } catch (InterruptedException e) {
                        // retry
                    }
                }
            } else {
                // Strategies that are not user-input strategies, or that report no UI need, are
                // called directly on this thread.
                credentials = getUserCredentials(null);
            }
        }

        return credentials;
    }

    /**
     * Fallback when no foreground activity can show the credential UI; subclasses that may reach
     * it override it to deliver results through responder.
     */
    public void notifyForLoginCredentials(AuthenticationResultsResponder responder) {
        throw new UnsupportedOperationException("notifyForLoginCredentials() is not supported at this time.");
    }

}
