/*
 * Holds an authentication token string with its renewal and expiry dates, and classifies it
 * against the current clock on each call.
 */
package com.zaltadex.store.storefront.domain.authentication;

import com.zaltadex.store.storefront.dto.authentication.AuthenticationToken;

import java.util.Date;

public class Token {
    
    public static enum State {
        VALID,
        RENEWAL_SUGGESTED,
        INVALID
    }
    
    private String mToken;
    private Date mRenewDate;
    private Date mExpiryDate;

    private Token(AuthenticationToken response) {
        mToken = response.getToken();
        mRenewDate = response.getRenewDate();
        mExpiryDate = response.getExpiryDate();
    }

    public String getToken() {
        return mToken;
    }
    
    /**
     * Expiry is checked first, so an expired token is INVALID even when its renewal date has also
     * passed.
     */
    public State getState() {
        return isValid()?(isAfterRenewalAdvisory()?State.RENEWAL_SUGGESTED:State.VALID):State.INVALID;
    }
    
    /**
     * A null token counts as INVALID.
     */
    public static State getState(Token token) {
        return token != null ? token.getState() : State.INVALID;
    }
    
    public boolean isValid() {
        return new Date().before(mExpiryDate);
    }
    
    public boolean isAfterRenewalAdvisory() {
        // No renewal date means renewal is never suggested.
        return mRenewDate == null ? false : new Date().after(mRenewDate);
    }
}
