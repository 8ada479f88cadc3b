/*
 * Purchase-mode strategy: a row gets a two-click buy button labelled with its button text, or with
 * credit text when the user holds credits for that content type. When no buy button can be shown,
 * the row falls back to an info button wired to RowClickListener. Header rows only get a Play or
 * purchase-link label, depending on whether the item is already downloaded.
 */
package com.zaltadex.cds.helpers.factories;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.header.BuyHeaderListItem;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.listeners.PurchaseButtonListener;
import com.zaltadex.cds.listeners.RowClickListener;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.store.storefront.dto.ContentItemType;

public class PurchaseModeBasedStrategy extends AbstractModeBasedStrategy {

	private static final String sTag = LogHelper.getLogTag(PurchaseModeBasedStrategy.class);

	/**
	 * Text and scale that resetButtonState writes back onto an action view.
	 */
	private String mButtonText;
	private float mButtonTextScaleX;


	@Override
	public String getInitialButtonState() {
		return "PrePurchase";
	}


	@Override
	public TextView getTrackItemButton(View v) {
		// The cast expects the track_item_btn view to be a TextView; findViewById gives null if v
		// has no such child.
		TextView actionText = (TextView) v.findViewById(R.id.track_item_btn);

		return actionText;
	}

	@Override
	public void prepareActionText(BuyHeaderListItem item, LwmMusicStoreApp application, TextView actionText) {
		String itemID = item.getItem().getID();

		DownloadRecord downloadRecord = application.getDownloadsManager().findFinishedDownloadRecordByItemId(itemID);

		// Either a finished download record or a downloaded track is enough to show Play; the null
		// status check stops equals from being called on null.
		if ((downloadRecord != null && downloadRecord.getStatus() != null && downloadRecord.getStatus().equals(DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED)) ||
				application.getDownloadedTrackByItemID(itemID) != null) {

			// Item is downloaded...we're ready to play!
			actionText.setText(application.getResources().getString(R.string.play));
		} else {
			// Item has not yet been purchased, allow user to click through to purchase
			actionText.setText(application.getResources().getString(R.string.link_purchase));
		}
	}

	@Override
	public void prepareActionButton(ActionButtonProvider view, ContentListItem contentListItem, AbstractActivity activity, LwmMusicStoreApp application, DownloadRecord download, PurchaseCompletionListener listener) {
		// The return value reports whether the buy button ended up visible, and that decides
		// whether the info button is needed.
		boolean isBuyButtonVisible = prepareActionButton(view, contentListItem.mButtonText, contentListItem.getItem(), activity, application, download, listener);

		if (!isBuyButtonVisible) {
			// No buy button shown: show the info button instead, which opens the item
			final Button infoButton = view.getInfoButton();

			infoButton.setVisibility(View.VISIBLE);
			infoButton.setOnClickListener(new RowClickListener(contentListItem, application, activity));
		}
	}

	@Override
	public boolean prepareActionButton(ActionButtonProvider view, String buttonText, ContentDTO contentItem, final AbstractActivity activity, LwmMusicStoreApp application, DownloadRecord download, PurchaseCompletionListener listener) {
		TwoClickButton buyButton = view.getBuyButton();
		Button infoButton = view.getInfoButton();

		// With no text or no buy button, preparation is skipped and control drops to the hiding
		// step below, which returns false.
		if (buttonText != null && buyButton != null) {
			// The catalog type is mapped to the storefront enum by constant name, so valueOf
			// throws IllegalArgumentException if the storefront enum has no constant with that
			// name.
			if (application.getCreditStore().hasCreditsForContentType(ContentItemType.valueOf(contentItem.getType().name()))) {
				buttonText = activity.getResources().getString(R.string.credit_purchase_button_text);
			}
			// Make buy button text smaller if longer than intended...
			if (buttonText.length() > 6) {
				buyButton.setNormalTextScaleX(.8f);
			} else {
				buyButton.setNormalTextScaleX(1f);
			}

			Log.d(sTag, "Setting text to: " + buttonText);
			buyButton.setNormalText(buttonText);
			// The primed text shown after the first click comes from Constants.getBuyString(), and
			// PurchaseButtonListener handles the confirmed click.
			buyButton.setPrimedText(Constants.getBuyString());

			buyButton.setTwoClickListener(new PurchaseButtonListener(view, contentItem, application, activity, listener));

			// The button is shown only when it reports a length above zero; the info button is
			// hidden so that only one action is offered.
			if (buyButton.length() > 0) {
				if (infoButton != null) {
					infoButton.setVisibility(View.GONE);
				}

				buyButton.setVisibility(View.VISIBLE);

				return true;
			}
		}

		// Reached when the text or the button is missing or the length is zero; returning false
		// makes the row-level overload show the info button.
		if (buyButton != null) {
			buyButton.setVisibility(View.GONE);
		}

		return false;
	}

	@Override
	public void prepareActionButton(TextView actionText, BuyHeaderListItem item, View v, AbstractActivity activity, LwmMusicStoreApp appication, DownloadRecord download) {
		// Header rows have no purchase-mode button, so any call here fails.
		throw new UnsupportedOperationException("prepareActionButton for BuyHeaderListItem is not supported in purchase mode.");
	}

	@Override
	public void resetButtonState(TextView actionText, AbstractActivity activity) {
		// Restores the stored scale and text and the default action background, undoing per-row
		// changes to a reused view.
		actionText.setTextScaleX(mButtonTextScaleX);
		actionText.setText(mButtonText);
		actionText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.action_background));
	}
}
