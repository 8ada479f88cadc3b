/*
 * Adapts a strategy that fetches credentials synchronously to the callback form: it calls
 * getUserCredentials on the current thread and forwards the map or the checked exception to
 * responder.
 */
package com.zaltadex.cds.auth.support;

import android.app.Activity;

import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.auth.UserCredentialStrategy;

import java.util.Map;

public abstract class NonBlockingUserCredentialStrategy extends
        AbstractUserCredentialStrategy {

    @Override
    public void getUserCredentialsNonBlocking(Activity activity,
            UserCredentialStrategy.UserCredentialResultsResponder responder) {
        // Runtime exceptions are not caught here and reach the caller of this method instead of
        // responder.
        try {
            Map<String, String> userCredentials = getUserCredentials(activity);

            responder.userCredentialsRetrieved(userCredentials);

        } catch (UserCancelledException e) {
            responder.userCredentialFailure(e);

        } catch (UserCredentialException e) {
            responder.userCredentialFailure(e);

        }
    }

    @Override
    public final boolean requiresMobileNetwork() {
        return super.requiresMobileNetwork();
    }

}
