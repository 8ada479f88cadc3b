package com.zaltadex.cds.lists;

import android.app.Dialog;
import android.content.Context;

import com.zaltadex.cds.R;
import com.zaltadex.cds.helpers.Dialogs;

public class ErrorDialogCreator
{

    /**
     * Maps a download error code to a dialog. Codes outside 501 to 508 match no case, so null is
     * returned and callers must handle that.
     */
    public static Dialog createErrorDialog(Context mContext, final int errorCode, final String errorMessage)
    {
        Dialog dialog = null;
        String dialogTitle = mContext.getResources().getString(R.string.downloadfailed_error);
        switch (errorCode)
        {
            case 501:
                dialog = Dialogs.createErrorDialog(mContext, dialogTitle, mContext.getResources().getString(
                    R.string.mediatitleerror), false);
                break;
            // 502 is the only code with its own title. All other codes share the download-failed
            // title.
            case 502:
                dialog = Dialogs.createErrorDialog(mContext,
                    mContext.getResources().getString(R.string.network_unavailable),
                    mContext.getResources().getString(R.string.network_unavailable_body), false);
                break;
            // 503 and 504 share the memory-card message. 505 and 506 share the unknown I/O
            // message.
            case 503:
            case 504:
                dialog = Dialogs.createErrorDialog(mContext, dialogTitle, mContext.getResources().getString(
                    R.string.memorycardwriteerror), false);
                break;
            case 505:
            case 506:
                dialog = Dialogs.createErrorDialog(mContext, dialogTitle, mContext.getResources().getString(
                    R.string.ioexception_unknownreason), false);
                break;
            case 507:
                // A null or blank message falls back to a fixed retry text. 508 below passes its
                // message through unchanged, even when null.
                dialog = Dialogs.createErrorDialog(
                    mContext,
                    dialogTitle,
                    errorMessage == null || errorMessage.trim().length() == 0 ? "Please try again later."
                            : errorMessage, false);
                break;
            case 508:
                dialog = Dialogs.createErrorDialog(mContext, dialogTitle, errorMessage, false);
                break;
        }

        return dialog;
    }



}
