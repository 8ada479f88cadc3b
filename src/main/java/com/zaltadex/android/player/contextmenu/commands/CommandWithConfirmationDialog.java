package com.zaltadex.android.player.contextmenu.commands;

import android.content.Context;
import android.content.DialogInterface;

import com.zaltadex.cds.helpers.Dialogs;

/**
 * Base for context-menu commands. A command that needs the user's consent first calls
 * {@link #askForConfirmation(Context, int)} from run(); {@link #performActionsWhenConfirmed()} then
 * runs only when the user answers yes.
 */
public abstract class CommandWithConfirmationDialog implements Runnable {

	/**
	 * Shows a yes/no dialog titled with the given string. Yes runs performActionsWhenConfirmed; no or
	 * back leaves everything unchanged.
	 */
	protected void askForConfirmation(Context context, int titleResId) {
		Dialogs.createDialogWithYesNoOptions(context, context.getString(titleResId), null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						performActionsWhenConfirmed();
					}
				}, null, null).show();
	}

	/**
	 * The action a command performs once the user has confirmed it.
	 */
	public void performActionsWhenConfirmed() {
	}

}
