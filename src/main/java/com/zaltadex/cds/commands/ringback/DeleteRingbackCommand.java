/*
 * Removes a ringback song from the user's purchased ringback list after a yes/no confirmation.
 * Tapping yes enters the authenticated run, whose credentials reach run(Map), which sends the song
 * id as an Asset through a non-blocking storefront delete. On success the song is also removed
 * from the local library, and each outcome is reported to an optional completion listener as
 * complete, error or cancelled.
 */
package com.zaltadex.cds.commands.ringback;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.PurchasedRBTListAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.Song;

import java.util.Map;

public class DeleteRingbackCommand extends AbstractAuthenticatedRingbackSongCommand {
	
	private static final String sTag = LogHelper.getLogTag(DeleteRingbackCommand.class);
	
	/**
	 * Optional; every callback checks it for null, so the command works without one.
	 */
	private AbstractCommand.CancellableCommandCompletionListener mCompletionListener;
	
	public DeleteRingbackCommand(AbstractActivity activity, long songID, String title) {
		super(activity, songID, title);
	}
	public DeleteRingbackCommand(AbstractActivity activity, Song ringback) {
		super(activity, ringback);
	}
	public DeleteRingbackCommand(AbstractActivity activity, RingbackDTO ringback) {
		super(activity, ringback);
	}
	public DeleteRingbackCommand(AbstractActivity activity, String songID, String title) {
		super(activity, songID, title);
	}
	
	public DeleteRingbackCommand setCompletionListener(AbstractCommand.CancellableCommandCompletionListener completionListener) {
		mCompletionListener = completionListener;
		return this;
	}
	
	@Override
	public void run() {
		if(getSongID() == -1){
			throw new IllegalArgumentException("Song ID cannot be -1.");
		}
		
		// Unlike the shuffle-list command, confirmation is always asked here, whatever the
		// configuration says.
		Dialogs.showDialogWithYesNoOptions(
				getActivity(), 
				getResources().getString(R.string.delete_ringback_title), 
				getResources().getString(R.string.delete_message,getTitle()), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls the parent's run to fetch credentials, skipping this override so
						// the dialog is not shown again.
						DeleteRingbackCommand.super.run();
					}
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Declining counts as a cancellation for the listener, not an error.
						if(mCompletionListener != null){
							mCompletionListener.onCancelled();
						}
					}
				},
				null);
	}

	@Override
	public void run(Map<String, String> userCredentials) {
		
		// The request identifies the song only by the id in the Asset.
		Asset asset = new Asset();
		asset.setId(getSongID());
		
		PurchasedRBTListAction purchasedRBT = new PurchasedRBTListAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());
		purchasedRBT.deleteFromPurchasedRBTListNonBlocking(userCredentials, 
				new ResultsResponder<DeleteMessage>() {
					public void onSuccess(DeleteMessage response) {
						Log.d(sTag, "Success : " + response.getCode());
						// The library entry is removed by the id's decimal string, e.g. id 42 is
						// removed as "42".
						getActivity().getLwmApplication().getLibrary().removeRBT(Long.toString(getSongID()));
						Toast.makeText(getActivity(), R.string.rbt_tone_deleted_successfully, Toast.LENGTH_SHORT).show();
						if(mCompletionListener != null){
							mCompletionListener.onComplete();
						}
					};
					public void onFailure(EnhancedHttpResponseException response) {
						Log.d(sTag, "Failure : " + response.getMessage());
						// An HTTP failure shows a fatal error and reaches the listener as an
						// error.
						StorefrontErrorHelper.showFatal(getActivity(), response);
						if(mCompletionListener != null){
							mCompletionListener.onError(response);
						}
					};
					public void onException(Exception e) {
						Log.d(sTag, "Failure : " + e.getMessage());
						StorefrontErrorHelper.showFatal(getActivity(), e);
						if(mCompletionListener != null){
							// A UserCancelledException reaches the listener as a cancellation,
							// though the fatal error display above is still shown for it.
							if(e instanceof UserCancelledException){
								mCompletionListener.onCancelled();
							} else {
								mCompletionListener.onError(e);
							}
						}
					}; 
				}, asset);
	}
}
