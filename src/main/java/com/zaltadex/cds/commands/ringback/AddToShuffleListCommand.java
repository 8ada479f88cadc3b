/*
 * Adds a purchased ringback song to the user's shuffle list. run() rejects an id of -1, asks for
 * confirmation if the configuration requires it, then enters the authenticated run, which fetches
 * credentials and calls run(Map). run(Map) sends the song id as an Asset through a non-blocking
 * storefront action and reports the result with a toast or a fatal error display.
 */
package com.zaltadex.cds.commands.ringback;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.ShuffleListAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.Song;

import java.util.Map;

public class AddToShuffleListCommand extends AbstractAuthenticatedRingbackSongCommand {

	private static final String sTag = LogHelper.getLogTag(AddToShuffleListCommand.class);
	
	public AddToShuffleListCommand(AbstractActivity activity, long songID, String title) {
		super(activity, songID, title);
	}
	public AddToShuffleListCommand(AbstractActivity activity, Song ringback) {
		super(activity, ringback);
	}
	public AddToShuffleListCommand(AbstractActivity activity, RingbackDTO ringback) {
		super(activity, ringback);
	}
	public AddToShuffleListCommand(AbstractActivity activity, String songID, String title) {
		super(activity, songID, title);
	}

	@Override
	public void run() {
		
		// An id of -1 is rejected before any dialog or credential request, throwing on the
		// caller's thread.
		if(getSongID() == -1){
			throw new IllegalArgumentException("Song ID cannot be -1.");
		}
		
		// When confirmation is required, the credential request starts only after the user taps
		// yes; otherwise it starts at once.
		if(Configuration.areConfirmationDialogsForReversibleActionsRequired()){
			Dialogs.showDialogWithYesNoOptions(
				getActivity(), 
				getResources().getString(R.string.add_to_shufflelist), 
				getResources().getString(R.string.shuffle_list_message, getTitle()), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls the parent's run, not this override, so the id check and the
						// dialog are not repeated.
						AddToShuffleListCommand.super.run();
					}
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining only dismisses the dialog; nothing is sent.
						dialog.cancel();
					}
				},
				null);

		} else {
			super.run();
		}
	}

	@Override
	public void run(Map<String, String> userCredentials) {
		// Only the id is set on the Asset; the request carries nothing else about the song.
		Asset asset = new Asset();
		asset.setId(getSongID());

		// Shown before the request is sent, so it appears even if the request later fails.
		Toast.makeText(getActivity(), "Adding Song to ShuffleLlist", Toast.LENGTH_LONG).show();
		ShuffleListAction shuffleListAction = new ShuffleListAction(Configuration.getStorefrontConfig(),
				Configuration.getHttpClient());
		shuffleListAction.addPurchasedSongToShuffleListNonBlocking(userCredentials,
				new ResultsResponder<Asset>() {
					public void onSuccess(Asset response) {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.add_to_shufflelist_success),
								Toast.LENGTH_LONG).show();
					}

					public void onFailure(EnhancedHttpResponseException response) {
						StorefrontErrorHelper.showFatal(getActivity(), response);
					}

					@Override
					public void onException(Exception e) {
						StorefrontErrorHelper.showFatal(getActivity(), e);
					}

				}, asset);
		
	}
}
