/*
 * Shows header rows, each with an optional image, a title and a description, and hands rows that
 * are purchase items to the mode-based strategy, which sets up their action text and button. The
 * adapter registers with the application's credit store so that any credit change redraws the
 * list. updateRecord stores a download record that is passed to the strategy on the next redraw.
 * Child views are looked up once per inflated row and cached in a ViewHolder tag.
 */
package com.zaltadex.cds.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.list.header.BuyHeaderListItem;
import com.zaltadex.cds.data.list.header.HeaderListItem;
import com.zaltadex.cds.helpers.CreditStore;
import com.zaltadex.cds.helpers.factories.ApplicationModeBasedStrategyFactory;
import com.zaltadex.cds.utils.ProxyFactory;

import java.util.List;

public class HeaderListAdapter extends BaseAdapter {

	List<HeaderListItem> mHeaderList;
	int mResourceId;
	LayoutInflater mInflater;
	LwmMusicStoreApp mApplication;
	/**
	 * Wrapped so that creditsUpdated runs on the activity's UI thread; kept in a field because the
	 * same object must be handed to unregisterListener.
	 */
	private final CreditStore.CreditsListener mCreditsListener;
	private final AbstractActivity mActivity;
	private DownloadRecord mDownloadRecord;

	public HeaderListAdapter(LwmMusicStoreApp application, AbstractActivity	activity, int resourceId, List<HeaderListItem> list) {
		super();
		mActivity = activity;
		mResourceId = resourceId;
		mInflater = LayoutInflater.from(activity);
		mHeaderList = list;
		mApplication = application;

		// Credit updates may arrive off the UI thread; the proxy forwards them to it
		mCreditsListener = ProxyFactory.newRunOnUIThreadProxy(activity, CreditStore.CreditsListener.class, new CreditStore.CreditsListener() {
			@Override
			public void creditsUpdated() {
				notifyDataSetChanged();
			}
		});
		mApplication.getCreditStore().registerListener(mCreditsListener);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mApplication.getCreditStore().unregisterListener(mCreditsListener);
	}

	@Override
	public int getCount() {
		return mHeaderList.size();
	}

	@Override
	public HeaderListItem getItem(int position) {
		return mHeaderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an item's ID changes when items are inserted or
		// removed before it.
		return position;
	}

	class ViewHolder {
		ImageView mImageView;
		TextView mTextView1;
		TextView mTextView2;
		TextView mTextView3;
		ProgressBar mProgressBar;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;

		if (view == null) {

			view = mInflater.inflate(mResourceId, null);
            viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) view.findViewById(R.id.track_item_image);
            viewHolder.mTextView1 = (TextView) view.findViewById(R.id.track_item_text1);
			// The second text view comes from the mode-based strategy rather than a fixed ID, so
			// which button it is depends on the application mode.
			viewHolder.mTextView2 = ApplicationModeBasedStrategyFactory.getModeBasedStrategy().getTrackItemButton(view);
			viewHolder.mTextView3 = (TextView) view.findViewById(R.id.track_item_text2);
			viewHolder.mProgressBar = (ProgressBar) view.findViewById(R.id.track_item_progress);

			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}

		HeaderListItem headerItem = mHeaderList.get(position);
		// An image value of 0 means no drawable resource, so the image view is removed from the
		// layout; any other value is used as a background resource.
		if (headerItem.mImage == 0) {
			viewHolder.mImageView.setVisibility(View.GONE);
		}
		else {
			viewHolder.mImageView.setVisibility(View.VISIBLE);
			viewHolder.mImageView.setBackgroundResource(headerItem.mImage);
		}
		viewHolder.mTextView1.setText(headerItem.mTitle);
		viewHolder.mTextView3.setText(headerItem.mDescription);

		if (headerItem instanceof BuyHeaderListItem) {

			BuyHeaderListItem buyHeaderItem = (BuyHeaderListItem) headerItem;
			// Buy rows keep the image slot's space but hide it; the strategy then rewrites the
			// title set above and configures the button with the current download record.
			viewHolder.mImageView.setVisibility(View.INVISIBLE);
			ApplicationModeBasedStrategyFactory.getModeBasedStrategy().prepareActionText(buyHeaderItem, mApplication, viewHolder.mTextView1);
			ApplicationModeBasedStrategyFactory.getModeBasedStrategy().prepareActionButton(viewHolder.mTextView2, buyHeaderItem, view, mActivity, mApplication, mDownloadRecord);

		} else {
            // Rows that are not buy items hide the action button and the progress bar, because a
            // recycled view may come from a buy row where they were shown.
            viewHolder.mTextView2.setVisibility(View.GONE);
            viewHolder.mProgressBar.setVisibility(View.GONE);
            return view;
		}

        return view;
	}

	/**
	 * Sets the download record and refreshes the list.
	 */
	public void updateRecord(DownloadRecord downloadRecord){

		// One record is shared by every buy row; it stays null until the first call.
		mDownloadRecord = downloadRecord;
		notifyDataSetChanged();
	}
}
