package com.zaltadex.cds.activities;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.data.list.chart.GenericListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for activities that show a paged list of T. getList is asked for the part starting at an
 * offset and answers through a ListUpdateListener, and scrolling to the end asks for the next
 * part.
 */
public abstract class AbstractGenericListActivity<T> extends AbstractActivity implements AbsListView.OnScrollListener {

	private static final String sTag = LogHelper.getLogTag(AbstractGenericListActivity.class);

	protected GenericListItem mProgressBarListItem;

	protected ListView mChildListView;

	/**
	 * Total the list source last reported. Together with mItemCount it decides whether scrolling
	 * should load more.
	 */
	private int mTotalItems = 0;

	/**
	 * Items received so far. It is also the offset of the next request, e.g. 25 of 60 received
	 * means the next call is updateList(25).
	 */
	private int mItemCount = 0;

	protected List<T> mItems;

	private ArrayAdapter<T> mAdapter;

	private ProgressBar mProgressBar;

	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// When the last item scrolls into view, the server reports more items
		// than the list holds and no list update is pending, load the next
		// part of the list.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount < mTotalItems && mItemCount != mTotalItems;

		// The pending check keeps a second request for the same offset from starting while one is
		// outstanding.
		if (loadMore && !isListUpdatePending() && mAdapter != null) {
			// this is where we actually do the update.
			updateList(mItemCount);
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Counters are reset with the items so the next load starts at offset 0 and onResume's reload
	 * condition can hold again.
	 */
	protected void clearList() {
		mItems.clear();
		mTotalItems = 0;
		mItemCount = 0;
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
			if (mItems != null && mItems.contains(mProgressBarListItem)) {
				mItems.remove(mProgressBarListItem);
				mAdapter.notifyDataSetChanged();
			}
			Message msg = Message.obtain();
			msg.what = -2;
			msg.obj = errorMessage;
			Log.e(sTag, "Search failed: " + errorMessage);
			mProgressBar.setVisibility(View.GONE);
			mLoadingHandler.sendMessage(msg);
		}

		/**
		 * Called to hand the loaded items back to the activity.
		 * 
		 * @param list
		 *            the items to add to the list.
		 * @param totalCount
		 *            the total number of items available. This can be larger
		 *            than the number of items in the list.
		 * @param offset where in the list to update from
		 */
		@SuppressWarnings("unchecked")
		public void updateList(List<T> list, int totalCount, int offset) {
			mTotalItems = totalCount;
			// Counts every delivered item, so after a reload from offset 0 it still grows on top
			// of the earlier count.
			mItemCount += list.size();
			if (mTotalItems > 20) {
				mChildListView.setFastScrollEnabled(true);
			}
			if (list.size() > 0) {
				//check all previous items are loaded, warn if they're not 
				// (shouldn't happen)
				if (mItems.size() < offset) {
					Log.w(sTag, "Gap in list.");
				}
				// Items are inserted at offset, so a page must not start past the end of mItems.
				mItems.addAll(offset, list);
			}
			mProgressBar.setVisibility(View.GONE);
			mLoadingHandler.sendEmptyMessage(-1);
		}
	}

	protected void getList(ListUpdateListener listener, Bundle extras) {
		getList(listener, extras, 0);
	}

	protected abstract void getList(ListUpdateListener listener, Bundle extras, int offset);

	@Override
	protected void setUpViews() {
		if (mLayoutResourceId != null) {
			mChildListView = (ListView) findViewById(R.id.child_list);
		}
		else {
			//create list view without layout
			mChildListView = new ListView(this);
			setContentView(mChildListView);
		}
		mProgressBar = (ProgressBar)findViewById(R.id.list_progress);
		if (mAdapter == null) {
			mItems = new ArrayList<T>();

			mAdapter = initAdapter();

			mChildListView.setAdapter(mAdapter);
			mChildListView.setItemsCanFocus(true);
			mChildListView.setVisibility(View.VISIBLE);
		}
	}
	
	protected abstract ArrayAdapter<T> initAdapter();

	@Override
	protected void onResume() {
		if (mItems != null && !isListUpdatePending() && mItems.contains(mProgressBarListItem)) {
			mItems.remove(mProgressBarListItem);
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
		// Only a list that has never received anything, with no request pending, is loaded from
		// the start on resume.
		if (mTotalItems == 0 && mItems != null && mItems.size() == 0 && !isListUpdatePending()) {
			updateList(0);
		}
	}

	public abstract boolean isListUpdatePending();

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
	 * Shows the progress bar and requests the part of the list starting at
	 * the given offset.
	 */
	protected void updateList(int offset) {
		Log.d(sTag, "updateList(int) called: " + offset);
		mProgressBar.setVisibility(View.VISIBLE);

		mAdapter.notifyDataSetChanged();

		ListUpdateListener listener = new ListUpdateListener();
		// An exception thrown by getList itself is reported like handleError: progress hidden and
		// a -2 message carrying the text.
		try {
			getList(listener, mExtras, offset);
		} catch (Exception e) {
			mProgressBar.setVisibility(View.GONE);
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
		if (mItems != null) {
			if (!isListUpdatePending() && mItems.contains(mProgressBarListItem)) {
				mItems.remove(mProgressBarListItem);
			}
			if (mItems.size() > 0) {
				// if the list has any items then display it
				Log.d(sTag, "displayView()");
				if (mChildListView != null
						&& mChildListView.getAdapter() != mAdapter) {
					mChildListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			} else if (mItems.size() == 0) {
				String[] emptyListStrings = { getEmptyMessage() };

				ArrayAdapter<String> emptyMsgAdatper = new ArrayAdapter<String>(this,
						R.layout.childlist_empty, emptyListStrings);

				// An empty result replaces the item adapter with a one-row adapter showing the
				// empty message.
				mChildListView.setAdapter(emptyMsgAdatper);
				mChildListView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected String getEmptyMessage() {
		return getResources().getString(R.string.empty_list_message);
	}

}
