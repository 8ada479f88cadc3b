package com.zaltadex.cds.auth;

import android.app.Activity;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.configuration.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Strategy that sends the device ID and MSISDN. If the configuration holds an overwrite MDN and its phone ESN matches the
 * device ID, the overwrite MDN is sent as MSISDN instead of the one read from the device.
 * 
 *         If either of these values are not available then a UserCredentialException will be thrown.
 */
public class MSISDNOverwriteCredentialStrategy extends MSISDNAndDeviceIDUserCredentialStrategy  {

	private static final String sTag = LogHelper.getLogTag(MSISDNOverwriteCredentialStrategy.class);

	@Override
	public Map<String, String> getUserCredentials(Activity activity) throws UserCredentialException {
		Map<String, String> credentialsMap = new HashMap<String,String>();

		String meid = null;
		String msisdn = null;
		// If getMSISDN throws after getDeviceID succeeds, meid is kept and msisdn stays null.
		try{
			meid = getDeviceID();
			msisdn = getMSISDN();
		}catch (Exception e){
			//values stay null on failure and are checked below
		}

		Log.i(sTag, "Phone IMEI: " + meid);

		// Without a device ID this fails before the configuration is consulted.
		if (meid == null) {
			// can't do much without the meid
			throw new UserCredentialException("MEID is null");
		}

		//if the current configuration is asking for an overwrite, and the IMEI's match, then feed the overwrite MSISDN
		if(Configuration.getOverwriteMDN() != null && Configuration.getPhoneESN() != null && Configuration.getPhoneESN().compareToIgnoreCase(meid) == 0){
			//Note doesn't matter what msisdn actually is now
			credentialsMap.put("msisdn", Configuration.getOverwriteMDN());
			// The overwrite applies only when both configuration values are set and the phone ESN
			// equals the device ID ignoring case, e.g. "a1b2" matches "A1B2".
			credentialsMap.put("MSISDN", Configuration.getOverwriteMDN());
		}else{
			credentialsMap.put("msisdn", msisdn);
			credentialsMap.put("MSISDN", msisdn);
		}
		credentialsMap.put("meid", meid); 

		//the device MSISDN may still be null here
		if(credentialsMap.get("msisdn") == null){
			// Only "msisdn" is tested. Both keys always get the same value, so this covers
			// "MSISDN" too.
			throw new UserCredentialException("MSISDN is null");
		}
		
		return credentialsMap;
	}
}
