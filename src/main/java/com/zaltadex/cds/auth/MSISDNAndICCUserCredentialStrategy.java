/*
 * Builds credentials that need both the SIM's ICC ID and the device phone number, and throws
 * UserCredentialException if either cannot be read. The inherited MSISDN map is the starting
 * point, and "iccid" and "msisdn" are added to it. The ICC ID is looked up in a fixed order: the
 * TelephonyManager SIM serial, then a Java system property, then Android system properties read
 * through reflection. The inherited mApplicationContext must be set through setContext before any
 * lookup, or the service lookups dereference null.
 */
package com.zaltadex.cds.auth;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Strategy that pulls ICC and MSISDN from device.
 * 
 *         If either of these values are not available then a UserCredentialException will be thrown.
 */
public class MSISDNAndICCUserCredentialStrategy extends MSISDNUserCredentialStrategy  {

	private static final String sTag = LogHelper.getLogTag(MSISDNAndICCUserCredentialStrategy.class);

	@Override
	public Map<String, String> getUserCredentials(Activity activity) throws UserCredentialException {
		// The parent map already holds the device number under "MSISDN" and "msisdn", and either
		// value may be null there.
		Map<String, String> credentialsMap = super.getUserCredentials(activity);

		String icc = this.getIccID();
		String msisdn = this.getMSISDN();
		Log.d(sTag, "ICC: " + icc);
		Log.d(sTag, "MSISDN: " + msisdn);

		// ICC is checked before MSISDN, so when both are missing the exception names the ICC.
		if (icc == null) {
			throw new UserCredentialException("Unable to retrieve ICC.");
		}
		if (msisdn == null) {
			throw new UserCredentialException("Unable to retrieve  MSISDN.");
		}

		credentialsMap.put("iccid", icc);
		// This overwrites the parent's "msisdn" with the same inherited getMSISDN value; at this
		// point it is known to be non-null.
		credentialsMap.put("msisdn", msisdn);

		return credentialsMap;
	}

	/**
	 * Each source is used only if the previous one gave null or whitespace-only text. A value from
	 * the last property that is only whitespace is returned as is, because just the exact empty
	 * string becomes null. For example, with no SIM serial and an empty "gsm.iccid", the result is
	 * whatever "yulong.lte.iccid" holds.
	 */
	protected String getIccID() {
		// SIM serial number first, then the gsm/yulong ICC ID system properties
		TelephonyManager mTelephonyMgr = (TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		String iccid;

		if (mTelephonyMgr==null) {
			Log.d(sTag, "Could not get TelephonyManager.");
			iccid = null;
		} else	{
			Log.d(sTag, "DeviceId: " + mTelephonyMgr.getDeviceId());
			Log.d(sTag, "Line1NumberId: " + mTelephonyMgr.getLine1Number());
			Log.d(sTag, "SubscriberId: " + mTelephonyMgr.getSubscriberId());
			Log.d(sTag, "SimSerialNumber: " + mTelephonyMgr.getSimSerialNumber());
			iccid = mTelephonyMgr.getSimSerialNumber();
			if (iccid == null || iccid.trim().equals("")) {
				iccid = System.getProperty("gsm.iccid");
				if (iccid == null || iccid.trim().equals("")) {
					iccid = getSystemProperty("gsm.iccid");
					if (iccid == null || iccid.trim().equals(""))
						iccid = getSystemProperty("yulong.lte.iccid");
				}
			}
			if ("".equals(iccid))
				iccid = null;
		}
		return iccid;
	}

	/**
	 * Calls the static SystemProperties.get(String) through reflection, and retries once with a
	 * null receiver if the first result is null or empty. Any exception is logged and the method
	 * returns null.
	 */
	private String getSystemProperty(String prop) {
		String ret = null;

		try {
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method getMethod = SystemProperties.getDeclaredMethod("get", new Class<?>[] { String.class });
			Object obj = SystemProperties;
			Object args[] = new Object[1];
			args[0] = prop;
			String value = (String)getMethod.invoke(obj, args);
			if (value == null || value.length() == 0)
				value = (String)getMethod.invoke(null, args);

			Log.i("Retrieved value for " + prop + ": ", value);
			ret = value;
		} catch (Exception e) {
			Log.e("Error retrieving value for " + prop + ": ", e.getMessage(), e);
		}

		return ret;
	}
}
