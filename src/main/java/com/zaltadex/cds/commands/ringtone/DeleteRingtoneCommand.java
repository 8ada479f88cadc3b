/*
 * Asks the user to confirm deleting the held ringtone in a yes/no dialog and, on yes, asks the
 * music database mediator to delete it. The outcome goes to the cancellable listener as
 * onComplete, onError or onCancelled.
 */
package com.zaltadex.cds.commands.ringtone;

import android.content.DialogInterface;

import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.helpers.Dialogs;

public class DeleteRingtoneCommand extends RingtoneCommand {

	private final CancellableCommandCompletionListener mCancelListener;
	
	/**
	 * No ringtone is taken here, so setRingtone must be called before run, because run reads
	 * getRingtone().getTitle() to build the dialog message.
	 */
	public DeleteRingtoneCommand(AbstractActivity activity, final CancellableCommandCompletionListener cancelListener) {
		super(activity);
		mCancelListener = cancelListener;
	}

	@Override
	public void run() {
		// delete the ringtone after confirming with the user
				Dialogs.showDialogWithYesNoOptions(
						getActivity(),
						getResources().getString(R.string.delete_ringtone_title), 
						getResources().getString(R.string.delete_ringtone_message, getRingtone().getTitle()),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// yes
								if(mCancelListener != null) {
									// deleteRingtone returns a boolean: false is wrapped in a
									// generic Exception and sent to onError instead of onComplete.
									if(getActivity().getLwmApplication().getMusicDatabaseMediator().deleteRingtone(getRingtone(), getActivity())) {
										mCancelListener.onComplete();
									} else {
										mCancelListener.onError(new Exception("Failed to delete a ringtone"));
									}
								}
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// no
								dialog.cancel();
								if(mCancelListener != null) { mCancelListener.onCancelled(); }
							}
						},
						null);
	}
}
