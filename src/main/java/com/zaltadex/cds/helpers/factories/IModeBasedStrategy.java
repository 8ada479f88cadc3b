/*
 * Contract for the mode-specific logic that fills in a list row's action controls and reacts when
 * a download starts. ApplicationModeBasedStrategyFactory picks the implementation from
 * configuration. Callers pass an ActionButtonProvider for the row's views and may pass a
 * PurchaseCompletionListener to be called back after a purchase.
 */
package com.zaltadex.cds.helpers.factories;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.header.BuyHeaderListItem;
import com.zaltadex.cds.views.TwoClickButton;

public interface IModeBasedStrategy {

	/**
	 * The purchase strategy passes this on to PurchaseButtonListener along with the row's views
	 * and item.
	 */
	public interface PurchaseCompletionListener {
		public void onPurchaseComplete();
	}

	/**
	 * Provides access to all possible action buttons in each list item
	 */
	public interface ActionButtonProvider {
		public TwoClickButton getBuyButton();

		public Button getInfoButton();

		public Button getRentalButton();

		public ImageButton getEditButton();

		public ProgressBar getProgressBar();

		public ImageButton getRedownloadButton();
	}

	/**
	 * Key for the row's starting button state; the purchase strategy returns a fixed string.
	 */
	public String getInitialButtonState();

	public TextView getTrackItemButton(View v);

	public void prepareActionText(BuyHeaderListItem buyHeaderLis, LwmMusicStoreApp application, TextView actionText);

	/**
	 * Row-level overload; the purchase strategy forwards the row's own text to the String overload
	 * below and falls back to the info button.
	 */
	public void prepareActionButton(ActionButtonProvider view, ContentListItem contentListItem, AbstractActivity activity, LwmMusicStoreApp application, DownloadRecord download, PurchaseCompletionListener listener);

	/**
	 * Inherited as a no-op from AbstractModeBasedStrategy unless a strategy overrides it, which
	 * the purchase strategy does not.
	 */
	public void prepareActionButton(ActionButtonProvider view, ContentDTO contentItem, AbstractActivity activity, LwmMusicStoreApp application, DownloadRecord download, PurchaseCompletionListener listener);

	/**
	 * 
	 * @param buttonText -
	 *            the text that should be displayed on the button
	 * @return true if the button is visible, false otherwise
	 */
	public boolean prepareActionButton(ActionButtonProvider view, String buttonText, ContentDTO contentItem, AbstractActivity activity, LwmMusicStoreApp application, DownloadRecord download, PurchaseCompletionListener listener);

	/**
	 * Header-row variant; the purchase strategy rejects it with UnsupportedOperationException.
	 */
	public void prepareActionButton(TextView actionText, BuyHeaderListItem item, View v, AbstractActivity activity, LwmMusicStoreApp appication, DownloadRecord download);

	public void resetButtonState(TextView actionText, AbstractActivity activity);

	public void downloadStarted(Activity activity, DownloadRecord download);

}
