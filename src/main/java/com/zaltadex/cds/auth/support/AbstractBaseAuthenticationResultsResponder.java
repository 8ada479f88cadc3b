/*
 * Base responder for authentication results whose cancellation callback only writes a debug log
 * entry; subclasses supply the other interface methods.
 */
package com.zaltadex.cds.auth.support;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.auth.AuthenticationStrategy;

public abstract class AbstractBaseAuthenticationResultsResponder implements
        AuthenticationStrategy.AuthenticationResultsResponder {

    private static final String sTag = LogHelper
            .getLogTag(AbstractBaseAuthenticationResultsResponder.class);

    @Override
    public void authenticationCancelled() {
        Log.d(sTag, "Auth cancelled.");
    }

}
