/*
 * Supplies ICC-based credentials, and when no ICC can be read it asks the user for a PIN and a
 * phone number instead. getUserCredentialsNonBlocking either shows that dialog or delegates to the
 * blocking getUserCredentials, and it reports results through the responder. Pressing OK stores
 * the PIN and number in fields, so later calls to getUserCredentials and mayNeedUI take the PIN
 * path without showing UI again. setContext must be called before any method that reaches
 * TelephonyManager or InputMethodManager.
 */
package com.zaltadex.cds.auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.auth.support.AbstractUserInputUserCredentialStrategy;
import com.zaltadex.cds.auth.support.RequiresApplicationContext;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Strategy that pulls ICC and MSISDN from device.
 * 
 *         If ICC is not available the user is prompted for a pin.
 */
public class MSISDNAndICCWithPINFallbackUserCredentialStrategy extends AbstractUserInputUserCredentialStrategy implements RequiresApplicationContext {

	private static final String sTag = LogHelper.getLogTag(MSISDNAndICCWithPINFallbackUserCredentialStrategy.class);
	protected Context mApplicationContext;
	/**
	 * Once set by the dialog, this is kept for the object's lifetime, which stops the dialog from
	 * being shown again.
	 */
	private String mPin;  //TODO: OK to hold on to this copy indefinitely?
	/**
	 * Cache for the phone number, filled either by getMSISDN's first successful read or by the
	 * user's edit in the dialog. Once non-null it is returned in preference to the device value.
	 */
	private String mMSISDN;

	public void setContext(Context context) {
		mApplicationContext = context;
	}

	@Override
	public void getUserCredentialsNonBlocking(Activity activity, final UserCredentialResultsResponder responder) {
		String icc = getIccID();
		// The dialog is shown only when no ICC is readable and no PIN is stored yet; every other
		// case goes through getUserCredentials below.
		if ((icc == null) && (mPin == null)) {

			Log.d(sTag, "Showing PIN dialog.");
			//Our text entry layout
			LayoutInflater factory = LayoutInflater.from(activity);
			final View pinEntryView = factory.inflate(R.layout.msisdn_and_pin_dialog_text_entry, null);

			final EditText mdnEditText = (EditText) pinEntryView.findViewById(R.id.mdn_editview);
			// Pre-fills the field with the device number as trimmed by getMSISDN, so the user only
			// corrects it when needed.
			mdnEditText.setText(getMSISDN());

			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					EditText edText = (EditText)pinEntryView.findViewById(R.id.pin_editview);
					mPin = edText.getText().toString();
					// Assigning the edited number first makes getMSISDN on the next lines return
					// it from the cache. An emptied field is stored as "" and sent as is.
					mMSISDN = mdnEditText.getText().toString();
					Map<String,String> credentialsMap = new HashMap<String,String>();
					credentialsMap.put("msisdn", getMSISDN());
					credentialsMap.put("pin", mPin);
					// Dialog results carry only "msisdn" and "pin"; there is no "iccid" on this
					// path.
					responder.userCredentialsRetrieved(credentialsMap);
				}
			};

			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					// The negative button and a back-press cancel both report
					// UserCancelledException, so the caller sees one failure type for any
					// dismissal without OK.
					responder.userCredentialFailure(new UserCancelledException());
				}
			};

			Dialog dialog = new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.alert_dialog_pin_first_time)
					.setView(pinEntryView)
					.setPositiveButton(android.R.string.ok, positive)
					.setNegativeButton(R.string.cancel, cancel)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							responder.userCredentialFailure(new UserCancelledException());
						}
					})
					.create();

			//OnShowListener is only available from API level 8
			if (Build.VERSION.SDK_INT >= 8) {
				setupOnShowListener(pinEntryView, dialog);
			}

			// Ties the dialog to the calling activity before it is shown.
			dialog.setOwnerActivity(activity);
			dialog.show();
			
		} else {
			//Otherwise we may be able to get creds non-blocking.
			try {
				Map<String,String> userCredentials = getUserCredentials(activity);
				responder.userCredentialsRetrieved(userCredentials);
			} catch (UserCredentialException e) {
				responder.userCredentialFailure(e);
			} catch (RuntimeException e) {
				responder.userCredentialFailure(e);
			}
		}
	}

	/**
	 * Once the dialog is visible, asks the input method service to show the soft keyboard for the
	 * entry view.
	 */
	@TargetApi(8)
	protected void setupOnShowListener(final View pinEntryView, Dialog dialog) {
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				//Show the soft keyboard once the dialog is visible
				InputMethodManager imm = (InputMethodManager) mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.showSoftInput(pinEntryView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
	
	/**
	 * The precedence is an ICC as "iccid", else a stored PIN as "pin", else the superclass result.
	 * A missing number is sent as an empty string rather than failing. For example, with no ICC, a
	 * PIN of "1234" and a line number of "+15551234567", the result is {pin=1234,
	 * msisdn=5551234567}.
	 */
	@Override
	public Map<String, String> getUserCredentials(Activity activity) throws UserCredentialException {
		Map<String, String> credentialsMap = new HashMap<String, String>();

		String icc = getIccID();
		String msisdn = getMSISDN();
		Log.d(sTag, "ICC: " + icc);
		Log.d(sTag, "MSISDN: " + msisdn);

		if (icc == null) {
			Log.d(sTag, "Unable to retrieve ICC.");
			//if there is no PIN, then we can't do this strategy, so give up.
			if (mPin == null) {
				// The superclass map is returned unchanged; no "msisdn" entry is added on this
				// branch.
				credentialsMap = super.getUserCredentials(activity);
				return credentialsMap; 
			}
			credentialsMap.put("pin", mPin);
		} else {
			credentialsMap.put("iccid",icc);
		}
		if (msisdn == null) {
			Log.i(sTag, "Unable to retrieve MSISDN.");
			credentialsMap.put("msisdn",""); //send an empty string when no MSISDN is available
		} else {
			credentialsMap.put("msisdn",msisdn); 
		}
		return credentialsMap;
	}
	
	/**
	 * Uses the same source order as the ICC lookup above. Null or whitespace-only values move on
	 * to the next source, and only an exact empty string is turned into null at the end.
	 */
	protected String getIccID() {
		// SIM serial number first, then the gsm/yulong ICC ID system properties
		TelephonyManager mTelephonyMgr = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		String iccid;

		if (mTelephonyMgr == null) {
			Log.d(sTag, "Could not get TelephonyManager.");
			iccid = null;
			
		} else {
			Log.d(sTag, "DeviceId: " + mTelephonyMgr.getDeviceId());
			Log.d(sTag, "Line1NumberId: " + mTelephonyMgr.getLine1Number());
			Log.d(sTag, "SubscriberId: " + mTelephonyMgr.getSubscriberId());
			Log.d(sTag, "SimSerialNumber: " + mTelephonyMgr.getSimSerialNumber());
			iccid = mTelephonyMgr.getSimSerialNumber();
			if (iccid == null || iccid.trim().equals("")) {
				iccid = System.getProperty("gsm.iccid");
				if (iccid == null || iccid.trim().equals("")) {
					iccid = getSystemProperty("gsm.iccid");
					if (iccid == null || iccid.trim().equals("")) {
						iccid = getSystemProperty("yulong.lte.iccid");
					}
				}
			}
			if ("".equals(iccid)) {
				iccid = null;
			}
		}
		return iccid;
	}
	
	/**
	 * Invokes SystemProperties.get(String) reflectively and retries once with a null receiver on
	 * an empty result. Any failure is logged and gives null.
	 */
	private String getSystemProperty(String prop) {
		String ret = null;

		try {
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method getMethod = SystemProperties.getDeclaredMethod("get", new Class<?>[] { String.class });
			Object obj = SystemProperties;
			Object args[] = new Object[1];
			args[0] = prop;
			String value = (String) getMethod.invoke(obj, args);
			if (value == null || value.length() == 0) {
				value = (String) getMethod.invoke(null, args);
			}

			Log.i("Retrieved value for " + prop + ": ", value);
			ret = value;
		} catch (Exception e) {
			Log.e("Error retrieving value for " + prop + ": ", e.getMessage(), e);
		}

		return ret;
	}

	/**
	 * Only a non-null result is cached, so a missing number is queried again on each call. The
	 * value has every '+' removed and is cut to its last 10 characters.
	 */
	public String getMSISDN() {
		if (mMSISDN == null) {
			TelephonyManager mTelephonyMgr = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyMgr == null) {
				return null;
			}
			String msisdn = mTelephonyMgr.getLine1Number();
			if (msisdn == null)
				return null;
			msisdn = msisdn.replace("+", "");
			if (msisdn.length() > 10)
				msisdn = msisdn.substring(msisdn.length() - 10);
			mMSISDN = msisdn;
		}
		return mMSISDN;
	}
	
	//Returns true if we don't have an icc and don't have a pin stored
	public boolean mayNeedUI() {
		// Uses the same condition as the dialog branch in getUserCredentialsNonBlocking, so true
		// means a call there would prompt the user.
		if (mPin == null && getIccID() == null) {
			return true;
		}
		return false;
	}
}
