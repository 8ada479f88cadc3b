/*
 * Turns an error code into an error dialog built by Dialogs.createErrorDialog, picking the title
 * and body text for each code from string resources. Every handled code except
 * NETWORK_NOT_AVAILABLE uses the shared download-failed title, and several codes share one body
 * text; a code with no case yields null.
 */
package com.zaltadex.cds.lists;

import android.app.Dialog;
import android.content.Context;

import com.zaltadex.cds.R;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.Constants;

public class ErrorDialogCreator
{

    /**
     * Passes false as the last argument on every branch; callers must handle a null return for any
     * code not listed in the switch.
     */
    public static Dialog createErrorDialog(Context mContext, final int errorCode, final String errorMessage)
    {
        Dialog dialog = null;
        String dialogTitle = mContext.getResources().getString(R.string.downloadfailed_error);
        switch (errorCode)
        {
            case Constants.MEDIA_TITLE_NOT_FOUND_ERROR_CODE:
                dialog = Dialogs.createErrorDialog(mContext, dialogTitle, mContext.getResources().getString(
                    R.string.mediatitleerror), false);
                break;
            case Constants.NETWORK_NOT_AVAILABLE:
                dialog = Dialogs.createErrorDialog(mContext,
                    mContext.getResources().getString(R.string.network_unavailable),
                    mContext.getResources().getString(R.string.network_unavailable_body), false);
                break;
            case Constants.SD_CARD_FULL:
            case Constants.SD_CARD_READ_ONLY:
                dialog = Dialogs.createErrorDialog(mContext, dialogTitle, mContext.getResources().getString(
                    R.string.memorycardwriteerror), false);
                break;
            case Constants.UNKNOWN_ERROR:
            case Constants.INTERNAL_SERVER_ERROR:
                dialog = Dialogs.createErrorDialog(mContext, dialogTitle, mContext.getResources().getString(
                    R.string.ioexception_unknownreason), false);
                break;
            case Constants.CDS_ERROR:
                dialog = Dialogs.createErrorDialog(
                    mContext,
                    dialogTitle,
                    errorMessage == null || errorMessage.trim().length() == 0 ? "Please try again later."
                            : errorMessage, false);
                break;
            case Constants.UNKNOWN_RECORD_ID:
                // Unlike CDS_ERROR, the message is passed on as given, with no blank check.
                dialog = Dialogs.createErrorDialog(mContext, dialogTitle, errorMessage, false);
                break;
        }

        return dialog;
    }



}
