package com.zaltadex.cds.dialogs;

import android.app.Activity;
import android.app.Dialog;

/**
 * An interface for displaying Dialogs.
 *
 *
 */
public interface IDialog {
    /**
     * Builds the dialog but does not show it; the caller shows it, and the answer reaches task.
     */
    public Dialog createDialog(Activity context, IDialogResponder task);
}
