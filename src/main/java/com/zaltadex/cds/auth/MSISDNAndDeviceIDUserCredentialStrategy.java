/*
 * Extends the MSISDN strategy's credentials with the device ID under meid and the MSISDN under
 * msisdn, and fails with UserCredentialException if either is null.
 */
package com.zaltadex.cds.auth;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Map;

public class MSISDNAndDeviceIDUserCredentialStrategy extends MSISDNUserCredentialStrategy {

    @Override
    public Map<String, String> getUserCredentials(Activity invokingActivity)
            throws UserCredentialException {

        // Starts from the parent's map, so its entries are kept unless the two puts below
        // overwrite them.
        Map<String, String> credentialsMap = super.getUserCredentials(invokingActivity);

        String meid = getDeviceID();
        String msisdn = getMSISDN();

        if(meid == null || msisdn == null) {
            throw new UserCredentialException("MEID or MSISDN is null");
        }

        credentialsMap.put("meid",meid);
        credentialsMap.put("msisdn",msisdn);

        return credentialsMap;
    }

    protected String getDeviceID() {
        TelephonyManager telephonyManager =
                (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null when no TelephonyManager is available, which makes getUserCredentials throw.
        String deviceId = null;
        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                deviceId = null;
            }
        }
        return deviceId;
    }
}
