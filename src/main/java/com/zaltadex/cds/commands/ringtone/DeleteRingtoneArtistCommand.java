/*
 * Asks the user to confirm deleting an artist in a yes/no dialog and, on yes, asks the
 * application's music database mediator to delete it. The result goes to the cancellable
 * completion listener: onComplete, onError or onCancelled.
 */
package com.zaltadex.cds.commands.ringtone;

import android.content.DialogInterface;

import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.database.dto.Artist;

public class DeleteRingtoneArtistCommand extends AbstractCommand {

	/**
	 * May be null; each dialog handler checks it before any callback.
	 */
	private final CancellableCommandCompletionListener mCancelListener;
	private final Artist mArtist;

	public DeleteRingtoneArtistCommand(final Artist artist, AbstractActivity activity, final CancellableCommandCompletionListener listener) {
		super(activity);
		mCancelListener = listener;
		mArtist = artist;
	}

	@Override
	public void run() {
		// delete the artist after confirming with the user
		Dialogs.showDialogWithYesNoOptions(
				getActivity(),
				getResources().getString(R.string.delete_artist_title), 
				getResources().getString(R.string.delete_ringtone_message, mArtist.getName()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// yes
						if(mCancelListener != null) {
							// deleteArtist returns a boolean: true leads to onComplete, while
							// false is turned into a generic Exception passed to onError.
							if(getActivity().getLwmApplication().getMusicDatabaseMediator().deleteArtist(mArtist, getActivity())) {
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
						// The dialog is cancelled first, and then the listener, if one was given,
						// gets onCancelled.
						if(mCancelListener != null) { mCancelListener.onCancelled(); }
					}
				},
				null);
	}
}
