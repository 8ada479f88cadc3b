package com.zaltadex.cds.auth;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltadex.cds.auth.support.NonBlockingUserCredentialStrategy;
import com.zaltadex.cds.auth.support.RequiresApplicationContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Strategy that sends MSISDN to Provider.
 * 
 */
public class MSISDNUserCredentialStrategy extends NonBlockingUserCredentialStrategy  implements RequiresApplicationContext {
	
	protected Context mApplicationContext;
	
	public void setContext(Context context) {
		mApplicationContext = context;
	}
	
	@Override
	public Map<String, String> getUserCredentials(Activity activity) throws UserCredentialException {
		HashMap<String,String> credentialsMap = new HashMap<String,String>();
		
		//Sent under both key casings
		credentialsMap.put("MSISDN", getMSISDN());
		// getMSISDN is called a second time here rather than reusing the first result, so both
		// keys come from separate reads.
		credentialsMap.put("msisdn", getMSISDN());
		return credentialsMap;
	}
	
	/**
	 * For example, "+447700900123" becomes "447700900123", which is 12 characters long, so the
	 * result is its last 10: "7700900123". Numbers of 10 characters or fewer are kept whole.
	 */
	public String getMSISDN() {
		TelephonyManager mTelephonyMgr = (TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyMgr==null)
			return null;
		String msisdn = mTelephonyMgr.getLine1Number();
		if (msisdn==null) {
			return null;
		}
		msisdn = msisdn.replace("+", "");
		if (msisdn.length()>10)
			msisdn = msisdn.substring(msisdn.length()-10);
		return msisdn;
	}
}
