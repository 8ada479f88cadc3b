/*
 * Plain holder for a row's action views: the caller assigns the public fields directly, and each
 * getter returns its field as is, or null if it was never set.
 */
package com.zaltadex.cds.helpers.factories;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zaltadex.cds.views.TwoClickButton;

public class BasicActionButtonProvider implements IModeBasedStrategy.ActionButtonProvider {

	/**
	 * Assign these before passing the provider to a strategy, because PurchaseModeBasedStrategy
	 * uses the info button without a null check when the buy button stays hidden.
	 */
	public TwoClickButton mBuyButton;
	public Button mInfoButton;
	public Button mRentalButton;
	public ImageButton mEditButton;
	public ProgressBar mProgressBar;
	public ImageButton mRedownloadButton;

	@Override
	public TwoClickButton getBuyButton() {
		return mBuyButton;
	}

	@Override
	public Button getInfoButton() {
		return mInfoButton;
	}

	@Override
	public Button getRentalButton() {
		return mRentalButton;
	}

	@Override
	public ImageButton getEditButton() {
		return mEditButton;
	}

	@Override
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	@Override
	public ImageButton getRedownloadButton() {
		return mRedownloadButton;
	}
}
