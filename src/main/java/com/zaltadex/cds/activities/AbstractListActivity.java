package com.zaltadex.cds.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.bundle.BundleDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartReferenceDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartableItem;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.ChartAdapter;
import com.zaltadex.cds.adapters.HeaderListAdapter;
import com.zaltadex.cds.adapters.StoreContentAdapter;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.list.chart.BundleGroupListItem;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.data.list.chart.PlaylistListItem;
import com.zaltadex.cds.services.connections.MyServiceConnection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import com.zaltadex.cds.helpers.Constants;

/**
 * Same paging as the generic list, but each loaded item becomes a GenericListItem, and a request
 * counts as pending while mRunningTask is set.
 */
public abstract class AbstractListActivity extends
  	AbstractActivity implements AbsListView.OnScrollListener, 
  		MyServiceConnection.ServiceConnectionResponder, AbstractActivity.RequiresStore {

	private static final String sTag = LogHelper.getLogTag(AbstractListActivity.class);

	List<GenericListItem> mChildItems;

	protected GenericListItem mProgressBarListItem;

	protected ListView mChildListView;

	private int mTotalItems = 0;

	private int mItemCount = 0;

	protected StoreContentAdapter<GenericListItem> mChartListAdapter;

	HeaderListAdapter mHeaderListAdapter;

	private Dialog errorDialog;

	protected LinearLayout mContainerView;

	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// When the last item scrolls into view, the server reports more items
		// than the list holds and no task is running, load the next part of
		// the list.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount < mTotalItems && mItemCount != mTotalItems;

		// mRunningTask == null stands in for "no update pending", so scrolling starts no second
		// load while a task runs.
		if (loadMore && mRunningTask == null && mChartListAdapter != null) {
			// this is where we actually do the update.
			updateList(mItemCount);
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * The ListUpdateListener class is passed to getList so that the list
	 * source can report back on its progress.
	 */
	public class ListUpdateListener {
		/**
		 * Called when loading the list fails. Removes the progress item from
		 * the list and reports the error.
		 * 
		 * @param errorMessage
		 *            a message to show to the user.
		 */
		public void handleError(String errorMessage) {
			if (mChildItems != null && mChildItems.contains(mProgressBarListItem)) {
				mChildItems.remove(mProgressBarListItem);
				mChartListAdapter.notifyDataSetChanged();
			}
			Message msg = Message.obtain();
			msg.what = -2;
			msg.obj = errorMessage;
			Log.e(sTag, "Search failed: " + errorMessage);
			mLoadingHandler.sendMessage(msg);
		}

		/**
		 * Called to hand the loaded items back to the activity, which turns
		 * them into list items.
		 * 
		 * @param list
		 *            the items to display in the list.
		 * @param totalCount
		 *            the total number of items available. This can be larger
		 *            than the number of items in the list.
		 * @param offset where in the list to update from
		 */
		@SuppressWarnings("unchecked")
		public void updateList(List<? extends ChartableItem> list, int totalCount, int offset) {
			mTotalItems = totalCount;
			mItemCount += list.size();
			if (mTotalItems > 20) {
				mChildListView.setFastScrollEnabled(true);
			}
			if (list.size() > 0) {
				// Items are converted by runtime type. A ContentDTO that is neither a bundle,
				// artist-created nor a playlist gives null and is skipped, but ii still advances so
				// later items keep their positions.
				for (int ii = 0; ii < list.size(); ii++) {
					GenericListItem listItem = null;
					ChartableItem item = list.get(ii);
					if (item instanceof ContentDTO) {
						ContentDTO contentItem = (ContentDTO) item;
						BigDecimal individualPricing = CatalogUtils
								.getRetailPrice(contentItem);
						if(individualPricing == null) {
							Log.d(sTag, "price not found");
						}
						if (item instanceof BundleDTO) {
							listItem = new BundleGroupListItem((BundleDTO) item, getResources());
						}
						else if(item instanceof ArtistCreatedContentDTO) {
							ArtistCreatedContentDTO dto = (ArtistCreatedContentDTO) item;
							listItem = new ContentListItem(dto,
									getResources());
						}
						else if (item instanceof PlaylistDTO) {
							PlaylistDTO playlistDto = (PlaylistDTO) item;
							listItem = new PlaylistListItem(playlistDto,
									getResources());
						}
					} else if (item instanceof ArtistDTO) {
						ArtistDTO artDto = (ArtistDTO) item;
						listItem = new GenericListItem(
								GenericListItem.GenericListItemType.TYPE_ARTIST, artDto,
								true, artDto.getImageURL(),
								artDto.getName(), null, null);
					} else if (item instanceof ChartReferenceDTO) {
						ChartReferenceDTO chartRefDto = (ChartReferenceDTO) item;
						listItem = new GenericListItem(
								GenericListItem.GenericListItemType.TYPE_CHART, item,
								chartRefDto.getName());
					} else if (item instanceof ChartDTO) {
						ChartDTO chartDto = (ChartDTO) item;
						listItem = new GenericListItem(
								GenericListItem.GenericListItemType.TYPE_CHART_OF_CHARTS, item,
								chartDto.getChartName());
					}
					if (listItem != null) {
						// Position offset+ii is appended when at or past the end and replaced
						// otherwise. With 10 items plus the progress item at index 10, a page at
						// offset 10 overwrites the progress item with its first entry and appends
						// the rest.
						if(mChildItems.size() <= offset + ii) {
							if(mChildItems.size() < offset + ii) {
								Log.w(sTag, "Gap in list.");
							}
							mChildItems.add(listItem);
						}
						else {
							mChildItems.set(offset + ii, listItem);
						}
					}
				}
				
			}
			// Any progress item not overwritten stays in mChildItems. displayView, handleError or
			// onResume remove it.
			mLoadingHandler.sendEmptyMessage(-1);
		}
	}

	protected void getList(ListUpdateListener listener, Bundle extras) {
		getList(listener, extras, 0);
	}

	protected abstract void getList(ListUpdateListener listener, Bundle extras, int offset);

	@Override
	protected void setUpViews() {
		super.setUpViews();
		if (mLayoutResourceId != null) {
			mChildListView = (ListView) findViewById(R.id.child_list);
		}
		else {
			//create list view without layout
			mChildListView = new ListView(this);
			// The list view is shown inside mContainerView, which is set as content.
			mContainerView = new LinearLayout(this);
			mContainerView.addView(mChildListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			setContentView(mContainerView);
		}

		if (mChartListAdapter == null) {
			mChildItems = new ArrayList<GenericListItem>();

			mChartListAdapter = initAdapter();

			mChildListView.setAdapter(mChartListAdapter);
			mChildListView.setItemsCanFocus(true);
			mChildListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected Integer getLayout() {
		//default view layout
		return null;
	}
	
	/**
	 * Subclasses can override this method to get access to any intent extras.
	 * @param bundle
	 */
	@Override
	protected void setUpExtras(Intent bundle) {
	}

	protected StoreContentAdapter<GenericListItem> initAdapter() {
		return new ChartAdapter(mApplication, this, R.layout.childlistitem, R.id.track_item_text1,
				mChildItems);
	}

	@Override
	protected void onResume() {
		if (mChildItems != null && mRunningTask == null && mChildItems.contains(mProgressBarListItem)) {
			mChildItems.remove(mProgressBarListItem);
			mChartListAdapter.notifyDataSetChanged();
		}
		super.onResume();
		// Reload from the start if nothing was ever received and no task exists.
		if (mTotalItems == 0 && mChildItems != null && mChildItems.size() == 0 && mRunningTask == null) {
			updateList(0);
		}
		// Also reload when the last task has finished but left the list empty.
		if(mRunningTask != null && mRunningTask.getStatus() == AsyncTask.Status.FINISHED && mChildItems != null && mChildItems.size() == 0) {
			updateList(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mChildListView != null) {
			// Clear the list adapter
			mChildListView.setAdapter(null);
			mChildListView = null;
		}
	}

	protected void init() {
		updateList(0);
		mChildListView.setOnScrollListener(this);
	}

	/**
	 * Adds a progress item to the list and requests the part of the list
	 * starting at the given offset.
	 */
	protected void updateList(int offset) {
		Log.d(sTag, "updateList(int) called: " + offset);
		// A fresh progress item per call, so later contains/remove calls act on this request's
		// item.
		mProgressBarListItem = new GenericListItem(GenericListItem.GenericListItemType.TYPE_PROGRESS_BAR, "Loading");
		mChildItems.add(mProgressBarListItem);

		mChartListAdapter.notifyDataSetChanged();

		ListUpdateListener listener = new ListUpdateListener();
		try {
			getList(listener, mExtras, offset);
		} catch (Exception e) {
			if (mChildItems != null && mChildItems.contains(mProgressBarListItem)) {
				mChildItems.remove(mProgressBarListItem);
				mChartListAdapter.notifyDataSetChanged();
			}
			Message msg = Message.obtain();
			msg.what = -2;
			// use the error message if there is one, otherwise send the whole
			// exception string.
			msg.obj = (e.getMessage() != null) ? e.getMessage() : e.toString();
			Log.e(sTag, "Search failed: " + (String) msg.obj);
			mLoadingHandler.sendMessage(msg);
		}

	}


	protected void displayView() {
		// clean up progress bar item from the list
		if (mChildItems != null) {
			if (mRunningTask == null && mChildItems.contains(mProgressBarListItem)) {
				mChildItems.remove(mProgressBarListItem);
			}
			if (mChildItems.size() > 0) {
				// if the list has any items then display it
				Log.d(sTag, "displayView()");
				if (mChildListView != null
						&& mChildListView.getAdapter() != mChartListAdapter) {
					mChildListView.setAdapter(mChartListAdapter);
				}
				mChartListAdapter.notifyDataSetChanged();
			} else if (mChildItems.size() == 0) {
				String[] emptyListStrings = { getEmptyMessage() };

				ArrayAdapter<String> emptyMsgAdatper = new ArrayAdapter<String>(this,
						R.layout.childlist_empty, emptyListStrings);

				mChildListView.setAdapter(emptyMsgAdatper);
				mChildListView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected String getEmptyMessage() {
		return getResources().getString(R.string.empty_list_message);
	}

	@Override
	public void setServiceAvailable(boolean mServiceAvailable) {
		this.mServiceAvailable = mServiceAvailable;
	}

	@Override
	public synchronized boolean isAuthenticationPending() {
		return this.mAuthenticationPending;
	}

	/**
	 * If the service is not available yet, only the pending flag is set. Otherwise message 108 is
	 * sent with replies to downloadServiceHandler, and the flag is cleared even if sending failed.
	 */
	@Override
	public synchronized void handleAuthentication() {
		if (isServiceAvailable()) {
			Message msg = Message.obtain(null, Constants.START_AUTHENTICATION);
			msg.replyTo = downloadServiceHandler;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				Log.e(sTag, "Could not start authentication: " + e.toString());
			}
			mAuthenticationPending = false;
		} else {
			mAuthenticationPending = true;
		}
	}

	@Override
	public void setService(Messenger service) {
		mService = service;
	}

	public void startReDownload(int position, int action) {
		notifyDownloadService(position, action);
	}

	/**
	 * Nothing is sent while mService is null.
	 */
	private void notifyDownloadService(int position, int action) {
		if (mService != null) {
			Message msg = Message.obtain(null, action);
			msg.arg1 = position;
			msg.replyTo = downloadServiceHandler;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				Log.e(sTag, "Could not send message to the server: " + e.toString());
			}
		}
	}


	@Override
	public void updateRecord(DownloadRecord record) {
		// The header adapter gets the record only when there is no chart adapter.
		if(mChartListAdapter != null) {
			mChartListAdapter.updateRecord(record);
		}
		else if (mHeaderListAdapter != null) {
			mHeaderListAdapter.updateRecord(record);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateRecord(null);
	}

}
