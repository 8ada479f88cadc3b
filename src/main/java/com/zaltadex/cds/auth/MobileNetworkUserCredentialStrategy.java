package com.zaltadex.cds.auth;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltadex.cds.auth.support.AbstractUserInputUserCredentialStrategy;
import com.zaltadex.cds.auth.support.RequiresApplicationContext;

import java.util.HashMap;

/**
 * Strategy that sends no credentials of its own and requires a mobile network.
 * 
 *
 */
public class MobileNetworkUserCredentialStrategy extends AbstractUserInputUserCredentialStrategy  implements RequiresApplicationContext {
	
	private Context mApplicationContext;

	public void setContext(Context context) {
		mApplicationContext = context;
	}

	/**
	 * Returns an empty credentials map.
	 */
	@Override
	public void getUserCredentialsNonBlocking(Activity activity, final UserCredentialResultsResponder listener) {
		// Always reports success at once with an empty map. The failure callback is never used.
		listener.userCredentialsRetrieved(new HashMap<String,String>());
	}

	public String getMSISDN() {
		// mApplicationContext is set only by setContext, which must run before this method.
		TelephonyManager mTelephonyMgr = (TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyMgr==null)
			return null;
		String msisdn = mTelephonyMgr.getLine1Number();
		if (msisdn==null) {
			return null;
		}
		//keeps the full number including the country code
		msisdn = msisdn.replace("+", "");
		return msisdn;
	}

	@Override
	public boolean requiresMobileNetwork() {
		// Unconditional: this strategy always requires a mobile network.
		return true;
	}

	@Override
	public boolean mayNeedUI() {
		// Unconditional, unlike strategies that check for stored credentials first.
		return true;
	}
	
}
