/*
 * Asks the user to confirm renewing a ringback tone at its retail price and, once they agree,
 * sends a non-blocking renewal purchase to the storefront. run checks the song ID and price, shows
 * a yes/no dialog, and on yes passes control to the superclass run. The credential-taking run
 * builds the renewal request and reports how it ends. The optional completion listener hears
 * completion on success, cancellation when the user declines or a UserCancelledException arrives,
 * and an error otherwise.
 */
package com.zaltadex.cds.commands.ringback;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.payment.PurchaseAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.payment.Renew;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.Song;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class RenewRingbackCommand extends AbstractAuthenticatedRingbackSongCommand {

	private static final String sTag = LogHelper.getLogTag(RenewRingbackCommand.class);
	
	/**
	 * Shown in the confirmation dialog and sent with the renewal. Each constructor sets it from
	 * the song, from the catalog DTO via CatalogUtils, or as given. A null value makes run throw.
	 */
	private final BigDecimal mRetailPrice;
	/**
	 * Optional; every callback checks it for null, so a command with no listener still shows its
	 * dialogs and toasts.
	 */
	private AbstractCommand.CancellableCommandCompletionListener mCompletionListener;
	
	public RenewRingbackCommand(AbstractActivity activity, Song ringback) {
		super(activity, ringback);
		mRetailPrice = ringback.getRetailPrice();
	}
	
	public RenewRingbackCommand(AbstractActivity activity, RingbackDTO ringback) {
		super(activity, ringback);
		mRetailPrice = CatalogUtils.getRetailPrice(ringback);
	}
	
	public RenewRingbackCommand(AbstractActivity activity, long songID, String title, BigDecimal retailPrice) {
		super(activity, songID, title);
		mRetailPrice = retailPrice;
	}
	
	public RenewRingbackCommand(AbstractActivity activity, String songID, String title, BigDecimal retailPrice) {
		super(activity, songID, title);
		mRetailPrice = retailPrice;
	}
	
	/**
	 * Returns this so the listener can be set in the same expression that creates the command; set
	 * it before run so the dialog and request callbacks see it.
	 */
	public RenewRingbackCommand setCompletionListener(AbstractCommand.CancellableCommandCompletionListener completionListener) {
		mCompletionListener = completionListener;
		return this;
	}
	
	@Override
	public void run() {
		// Both checks fail fast before any dialog, so the user is never asked to confirm a renewal
		// that could not be sent; -1 is the ID this check treats as absent.
		if (getSongID() == -1) {
			throw new IllegalArgumentException("Song ID cannot be -1.");
		}
		if (mRetailPrice == null) {
			throw new IllegalArgumentException("Retail Price cannot be null.");
		}
		
		Dialogs.showDialogWithYesNoOptions(getActivity(), 
				getResources().getString(R.string.renew_ringback_title),
				getResources().getString(R.string.renew_ringback_message,
								getTitle(), Configuration.formatPriceString(mRetailPrice)),
                new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RenewRingbackCommand.super.run();
					}
				},
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining cancels the dialog and reports cancellation, so a caller
						// waiting on the listener still gets an outcome.
						dialog.cancel();
						if (mCompletionListener != null) {
							mCompletionListener.onCancelled();
						}
					}
				},
				null);
	}
	

	@Override
	public void run(Map<String, String> userCredentials) {		
		Asset asset = new Asset();
		asset.setId(getSongID());
	
		PurchaseAction purchaseAction =
				new PurchaseAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());
		
		// The song ID goes as a string with the ringback tone type string, the price and the
		// configured currency code, and the empty map adds no extra parameters. The call returns
		// at once and the outcome arrives through the responder below.
		purchaseAction.renewPurchaseNonBlocking(
				String.valueOf(getSongID()),
				ContentItemType.RINGBACK_TONE.getTypeString(),
				mRetailPrice,
				Configuration.getCurrency().getCurrencyCode(),
				userCredentials,
				new HashMap<String, String>(),
				new ResultsResponder<Renew>() {
					
					@Override
					public void onSuccess(Renew response) {
						Toast.makeText(getActivity(), 
										getResources().getString(R.string.renew_success,
												RenewRingbackCommand.this.getTitle()), 
										Toast.LENGTH_SHORT)
									.show();
						if (mCompletionListener != null) {
							mCompletionListener.onComplete();
						}
					}

					@Override
					public void onFailure(EnhancedHttpResponseException response) {
						StorefrontErrorHelper.showFatal(getActivity(), response);
						if (mCompletionListener != null) {
							mCompletionListener.onError(response);
						}
					}

					@Override
					public void onException(Exception e) {
						// The fatal error display runs for every exception; only the listener
						// tells them apart, getting a UserCancelledException as a cancellation
						// rather than an error.
						StorefrontErrorHelper.showFatal(getActivity(), e);
						if (mCompletionListener != null) {
							if (e instanceof UserCancelledException) {
								mCompletionListener.onCancelled();
							} else {
								mCompletionListener.onError(e);
							}
						}
					}
				});
	}
}
