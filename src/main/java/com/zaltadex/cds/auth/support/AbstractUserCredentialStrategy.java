/*
 * Base credential strategy that by default reports no need for a mobile network.
 */
package com.zaltadex.cds.auth.support;

import com.zaltadex.cds.auth.UserCredentialStrategy;

public abstract class AbstractUserCredentialStrategy implements
        UserCredentialStrategy {

    @Override
    public boolean requiresMobileNetwork() {
        return false;
    }

}
