/*
 * Shows an alert dialog with a PIN field. On OK it reports a map holding MDN, from the phone's
 * line number, and PIN, as typed. Both ways out without OK, the Cancel button and dismissing the
 * dialog, report a UserCancelledException instead. Since it builds and shows a dialog,
 * getUserCredentialsNonBlocking must be called on the UI thread. setContext must run before OK is
 * pressed, because getMSISDN uses that context to reach the telephony service.
 */
package com.zaltadex.cds.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaltadex.cds.R;
import com.zaltadex.cds.auth.support.AbstractUserInputUserCredentialStrategy;
import com.zaltadex.cds.auth.support.RequiresApplicationContext;

import java.util.HashMap;

/**
 * Reads the device MSISDN and displays a dialog to prompt the user for a PIN.
 */
public class VPINUserCredentialStrategy extends AbstractUserInputUserCredentialStrategy implements RequiresApplicationContext {

	/**
	 * Set through setContext by UserCredentialStrategies.getInstance and null until then.
	 */
	private Context mApplicationContext;
	
	public VPINUserCredentialStrategy() {
	}

	@Override
	public void setContext(Context context) {
		this.mApplicationContext = context;
	}

	@Override
	public void getUserCredentialsNonBlocking(final Activity activity, final UserCredentialResultsResponder responder) {
		LayoutInflater factory = LayoutInflater.from(activity);
		// The PIN field in this view is read only when OK is clicked, not when the dialog is
		// built.
		final View pinEntryView = factory.inflate(R.layout.vpin_dialog_text_entry, null);

		DialogInterface.OnClickListener okClickListener = new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText edText = (EditText) pinEntryView.findViewById(R.id.pin_editview);
				String pin = edText.getText().toString();

				HashMap<String, String> credentialsMap = new HashMap<String, String>();
				// The MDN value can be null when the phone does not report its line number.
				credentialsMap.put("MDN", getMSISDN());
				credentialsMap.put("PIN", pin);

				responder.userCredentialsRetrieved(credentialsMap);
			}
		};

		DialogInterface.OnClickListener cancelClickListener = new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				responder.userCredentialFailure(new UserCancelledException());
			}
		};

		Dialog dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.alert_dialog_pin_first_time)
				.setView(pinEntryView).setPositiveButton(android.R.string.ok, okClickListener).setNegativeButton(R.string.cancel, cancelClickListener)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						responder.userCredentialFailure(new UserCancelledException());
					}
				})
				.create();

		dialog.setOwnerActivity(activity);
		dialog.show();
	}

	public String getMSISDN() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mApplicationContext.getSystemService(Activity.TELEPHONY_SERVICE);
		// getLine1Number may return null when no number is available, and that null is passed
		// through unchanged.
		String msisdn = mTelephonyMgr.getLine1Number();
		if (msisdn == null) {
			msisdn = null;
		} else {
			msisdn = msisdn.replace("+", ""); // strip +44 to 44
		}
		return msisdn;
	}

	@Override
	public boolean mayNeedUI() {
		return true;
	}

}
