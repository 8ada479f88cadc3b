package com.zaltadex.cds.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.zaltadex.cds.R;
import com.zaltadex.cds.lists.ErrorDialogCreator;

import junit.framework.Assert;

/**
 * Invoke the Alert Dialog so that it requires the look and feel of the system
 * 
 */
public class AlertDialogActivity extends Activity implements
		DialogInterface.OnDismissListener {
	/**
	 * Constants are sent by ordinal in ARG_TYPE, so reordering them changes what existing callers'
	 * integers mean.
	 */
	public enum Types {
		TYPE_ERROR_DIALOG,
	}

	public static final String ACTION = "com.zaltadex.cds.ALERT_ACTIVITY";

	/**
	 * bundle key to determine the type of notification to occur
	 */
	public static final String ARG_TYPE = "type";

	/**
	 * bundle key for the error code of the error dialog
	 */
	public static final String ARG_ERRORCODE = "errorCode";

	/**
	 * bundle key for the error message of the error dialog
	 */
	public static final String ARG_ERRORMESSAGE = "errorMessage";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_Dialog);
		// Must run before any content is added to the window; the dialog is built after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		Assert.assertNotNull(extras);
		// A missing ARG_TYPE reads as 0, which selects TYPE_ERROR_DIALOG.
		int typeInt = extras.getInt(ARG_TYPE);

		Assert.assertTrue(typeInt >= 0);
		Assert.assertTrue(typeInt < Types.values().length);

		Types type = Types.values()[typeInt];

		switch (type) {
		case TYPE_ERROR_DIALOG:
			String errorMessage = extras.getString(ARG_ERRORMESSAGE);
			int errorCode = extras.getInt(ARG_ERRORCODE);
			Dialog errorDialog = ErrorDialogCreator.createErrorDialog(this,
					errorCode, errorMessage);
			errorDialog.setOnDismissListener(this);
			errorDialog.show();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This activity only hosts the dialog, so closing the dialog closes the activity too.
		finish();
	}
}
