/*
 * Shows a catalogue list in a ListView and loads it one page at a time. A subclass starts a
 * request in getList(listener, offset) and reports back through a ListUpdateListener.
 * updateList(int) adds a "Loading" row, marks a load as pending and calls getList. The listener
 * turns each returned item into a GenericListItem and writes it at offset + i, then listUpdated
 * drops the loading row and refreshes the adapter, or shows an empty message. setUpViews must run
 * before onResume and onScroll, because it creates mChildItems and the adapter they rely on.
 */
package com.zaltadex.cds.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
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
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.adapters.ChartAdapter;
import com.zaltadex.cds.adapters.StoreContentAdapter;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.list.chart.BundleGroupListItem;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.data.list.chart.PlaylistListItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListFragment extends AbstractFragment implements
		AbsListView.OnScrollListener {

	private static final String sTag = LogHelper
			.getLogTag(AbstractListFragment.class);

	/**
	 * Total item count from the latest response; it stays 0 until a response arrives, and onResume
	 * reads 0 as "nothing loaded yet".
	 */
	private int mTotalItems = 0;

	/**
	 * Running sum of the sizes of all responses, including items that were not converted into
	 * rows; onScroll uses it as the offset of the next page.
	 */
	private int mItemCount = 0;

	/**
	 * Set by updateList(int) and cleared by every listener outcome; onScroll and onResume start a
	 * load only while it is false.
	 */
	private boolean mListUpdatePending = false;

	/**
	 * A new instance is made on each updateList(int), so contains/remove only ever find the latest
	 * loading row.
	 */
	protected GenericListItem mProgressBarListItem;

	/**
	 * The same list object is handed to the adapter in initAdapter, so each change here must be
	 * followed by notifyDataSetChanged.
	 */
	List<GenericListItem> mChildItems;

	protected ListView mChildListView;

	/**
	 * Built once in setUpViews and kept when the view is destroyed, because onDestroyView only
	 * clears the ListView reference.
	 */
	private StoreContentAdapter<GenericListItem> mChartListAdapter;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(sTag,
				String.format("onScroll(%d,%d,%d)", firstVisibleItem,
						visibleItemCount, totalItemCount));
		// Example: rows 40 to 49 visible out of 50, with mTotalItems 120 and mItemCount 50, gives
		// 40 + 10 >= 50 and 50 < 120, so the next page is requested at offset 50.
		boolean nearingEnd = firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount < mTotalItems && mItemCount != mTotalItems;
		if (nearingEnd && !islistUpdatePending() && mChartListAdapter != null) {
			// We've gotten near the end of the list.
			updateList(mItemCount);

		}

	}

	/**
	 * One instance serves one request; each of its three outcomes clears mListUpdatePending so
	 * scrolling can ask for the next page.
	 */
	public class ListUpdateListener {

		public void handleError(String errorMessage) {
			if (mChildItems != null
					&& mChildItems.contains(mProgressBarListItem)) {
				mChildItems.remove(mProgressBarListItem);
				mChartListAdapter.notifyDataSetChanged();
			}
			mListUpdatePending = false;
			getAbstractActivity().postErrorMessage(errorMessage);
			Log.e(sTag, "Search failed: " + errorMessage);

		}

		public void handleCancelled() {
			if (mChildItems != null
					&& mChildItems.contains(mProgressBarListItem)) {
				mChildItems.remove(mProgressBarListItem);
				mChartListAdapter.notifyDataSetChanged();
			}
			mListUpdatePending = false;

		}

		public void updateList(List<? extends ChartableItem> items,
				int totalItems, int offset) {
			// Counts are updated before conversion, so mItemCount also counts items that match no
			// branch below.
			mTotalItems = totalItems;
			mItemCount += items.size();

			Log.d(sTag,
					String.format(
							"List update received: items %d - %d out of %d",
							offset + 1, items.size() + offset, totalItems));

			// Fast scroll is worth it only for lists of more than 20 items.
			if (mTotalItems > 20) {
				mChildListView.setFastScrollEnabled(true);
			}

			if (items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					GenericListItem item = null;
					ChartableItem chartItem = items.get(i);

					// Content items are checked first; a ContentDTO that is not a bundle,
					// artist-created content or a playlist leaves item null and gets no row. The
					// price lookup only logs.
					if (chartItem instanceof ContentDTO) {
						ContentDTO itemDto = (ContentDTO) chartItem;
						BigDecimal itemPrice = CatalogUtils
								.getRetailPrice(itemDto);

						if (itemPrice == null) {
							Log.d(sTag, "price not found");
						}

						if (chartItem instanceof BundleDTO) {
							BundleDTO itemDTO = (BundleDTO) chartItem;
							item = new BundleGroupListItem(itemDTO,
									getResources());

						} else if (chartItem instanceof ArtistCreatedContentDTO) {
							ArtistCreatedContentDTO itemDTO = (ArtistCreatedContentDTO) chartItem;
							item = new ContentListItem(itemDTO, getResources());
						} else if (chartItem instanceof PlaylistDTO) {
							PlaylistDTO itemDTO = (PlaylistDTO) chartItem;
							item = new PlaylistListItem(itemDTO, getResources());
						}
					} else if (chartItem instanceof ArtistDTO) {
						ArtistDTO artDto = (ArtistDTO) chartItem;
						item = new GenericListItem(
								GenericListItem.GenericListItemType.TYPE_ARTIST, artDto, true,
								artDto.getImageURL(), artDto.getName(), null,
								null);
					} else if (chartItem instanceof ChartReferenceDTO) {
						ChartReferenceDTO chartRefDto = (ChartReferenceDTO) chartItem;
						item = new GenericListItem(
								GenericListItem.GenericListItemType.TYPE_CHART, chartItem,
								chartRefDto.getName());
					} else if (chartItem instanceof ChartDTO) {
						ChartDTO chartDto = (ChartDTO) chartItem;
						item = new GenericListItem(
								GenericListItem.GenericListItemType.TYPE_CHART_OF_CHARTS,
								chartItem, chartDto.getChartName());

					}
					if (item != null) {
						// Example: pages filled rows 0 to 49 and the loading row sits at 50; for a
						// page at offset 50, item 0 replaces the loading row through set and later
						// items are appended. When the list is shorter than offset + i, the item
						// is appended at a lower index and a gap is logged.
						if (mChildItems.size() <= offset + i) {
							// gone past the end of the list

							if (mChildItems.size() < offset + i) {
								Log.w(sTag, "Gap in list.");

							}
							mChildItems.add(item);
						} else {
							mChildItems.set(offset + i, item);
						}

					}

				}
			}

			// The flag is cleared before listUpdated, which removes the loading row only when no
			// load is pending.
			mListUpdatePending = false;
			listUpdated();

		}

	}

	/**
	 * Must start the request for the page at offset and report it through listener; exceptions
	 * thrown here are caught by updateList(int) and passed to handleError.
	 */
	protected abstract void getList(ListUpdateListener listener, int offset);

	protected void getList(ListUpdateListener listener) {
		getList(listener, 0);

	}

	public final boolean islistUpdatePending() {
		return mListUpdatePending;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * For a non-empty list, the chart adapter is attached again if the empty-message adapter
	 * replaced it earlier. An empty list gets a one-row ArrayAdapter holding getEmptyMessage().
	 */
	public void listUpdated() {
		if (mChildItems != null) {
			if (!islistUpdatePending()
					&& mChildItems.contains(mProgressBarListItem)) {
				mChildItems.remove(mProgressBarListItem);
			}
			if (mChildItems.size() > 0) {
				Log.d(sTag, "displayView()");

				if (mChildListView != null
						&& mChildListView.getAdapter() != mChartListAdapter) {
					mChildListView.setAdapter(mChartListAdapter);
				}
				mChartListAdapter.notifyDataSetChanged();
			} else if (mChildItems.size() == 0) {
				String[] noDataString = new String[] { getEmptyMessage() };
				mChildListView.setAdapter(new ArrayAdapter<String>(
						getActivity(), R.layout.childlist_empty, noDataString));
				mChildListView.setVisibility(View.VISIBLE);

			}
		}

	}

	@Override
	protected View onCreateViewNoLayout(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// setupListView looks up R.id.child_list only when this field is null, so this bare
		// ListView is the one that is used.
		mChildListView = new ListView(getActivity());
		return mChildListView;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the view is dropped; items, counts and adapter stay, so a recreated view shows the
		// same rows.
		mChildListView = null;
	}

	@Override
	protected void setUpViews(View theView) {
		Log.d(sTag, "setUpViews() called.");
		setupListView(theView);

		// Runs only on first setup; on a later view recreation, the loaded items and counts are
		// kept.
		if (mChartListAdapter == null) {
			Log.d(sTag, "Initializing list and adapter.");
			mChildItems = new ArrayList<GenericListItem>();
			mTotalItems = 0;
			mItemCount = 0;

			mChartListAdapter = initAdapter();

		}
		mChildListView.setAdapter(mChartListAdapter);
		mChildListView.setItemsCanFocus(true);
		mChildListView.setVisibility(View.VISIBLE);

	}

	protected void setupListView(View theView) {
		if (mChildListView == null) {
			mChildListView = (ListView) theView.findViewById(R.id.child_list);
		}
	}

	/**
	 * Needs mChildItems to exist already, since the adapter is given that list object.
	 */
	protected StoreContentAdapter<GenericListItem> initAdapter() {

		return new ChartAdapter(mApplication,
				((AbstractActivity) getActivity()), R.layout.childlistitem,
				R.id.track_item_text1, mChildItems);

	}

	@Override
	public void onResume() {
		Log.d(sTag, "onResume()");
		if (mChildItems == null) {
			Log.d(sTag, "mChildItems is null.");
		} else {
			Log.d(sTag,
					String.format("mChildItems is has %d items.",
							mChildItems.size()));
		}
		Log.d(sTag, "List updated pending: " + islistUpdatePending());
		Log.d(sTag, "mTotalItems: " + mTotalItems);
		// Removes a loading row left over from a request that has already finished.
		if (mChildItems != null && !islistUpdatePending()
				&& mChildItems.contains(mProgressBarListItem)) {
			mChildItems.remove(mProgressBarListItem);
			mChartListAdapter.notifyDataSetChanged();
		}
		super.onResume();
		// Starts the first load only when nothing has been received, nothing is listed and no load
		// is pending; otherwise it just refreshes the rows.
		if (mTotalItems == 0 && mChildItems != null
				&& mChildItems.size() == 0 && !islistUpdatePending()) {
			updateList(0);

		} else {
			mChartListAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mChildListView != null) {
			mChildListView.setAdapter(null);
			mChildListView = null;

		}

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {

		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Does not check mListUpdatePending itself; its callers do.
	 */
	protected void updateList(int offset) {
		Log.d(sTag, "updateList(int) called: " + offset);

		mListUpdatePending = true;

		mProgressBarListItem = new GenericListItem(
				GenericListItem.GenericListItemType.TYPE_PROGRESS_BAR, "Loading");
		mChildItems.add(mProgressBarListItem);
		mChartListAdapter.notifyDataSetChanged();
		ListUpdateListener listener = new ListUpdateListener();
		// An exception thrown while starting the request goes to handleError, using toString when
		// there is no message, which also removes the loading row and clears the pending flag.
		try {
			getList(listener, offset);

		} catch (Exception e) {
			listener.handleError(e.getMessage() != null ? e.getMessage() : e
					.toString());
		}

	}

	protected String getEmptyMessage() {
		return getResources().getString(R.string.empty_list_message);

	}

	public void startReDownload(int uniqueContentId, int packId) {
		notifyDownloadService(uniqueContentId, packId);
	}

	private void notifyDownloadService(int uniqueContentId, int packId) {

	}

	public void updateRecord(DownloadRecord recordToUpdate) {
		if (mChartListAdapter != null)
			mChartListAdapter.updateRecord(recordToUpdate);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The scroll listener is attached only between onStart and onStop, so paging does not run
		// while the fragment is stopped.
		mChildListView.setOnScrollListener(this);
		// invalidate the download records
		this.updateRecord(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		mChildListView.setOnScrollListener(null);
		// Shutdown any active preview.
		getPlayerServiceMediator().stopPreview();
	}

}
