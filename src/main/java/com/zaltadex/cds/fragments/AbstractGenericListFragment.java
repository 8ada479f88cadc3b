/*
 * Shows a ListView backed by an ArrayAdapter that subclasses create, and fills the shared item
 * list one page at a time. updateList passes each page request to the subclass's getList. The
 * subclass reports back through a ListUpdateListener with the page, the total count and the page
 * offset, and the listener inserts the page and refreshes the adapter. Scrolling to the end asks
 * for the next page, and the first page is requested on resume while nothing is loaded.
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
import android.widget.ProgressBar;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that provides a ListView, populates it using a list<T> and
 * uses an instance of ArrayAdapter for populating.
 *
 *
 * @param <T>
 */
public abstract class AbstractGenericListFragment<T> extends AbstractFragment implements AbsListView.OnScrollListener {

    private static final String sTag = LogHelper.getLogTag(AbstractGenericListFragment.class);

    /**
     * The total reported by the latest page result, not the number of items held.
     */
    private int mTotalItems = 0;
    /**
     * The sum of the sizes of all pages received, used as the offset for the next request.
     */
    private int mItemCount = 0;

    protected List<T> mItems;
    protected ListView mChildListView;
    private ProgressBar mProgressBar;
    private ArrayAdapter<T> mAdapter;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d(sTag, String.format("onScroll(%d,%d,%d)", firstVisibleItem, visibleItemCount, totalItemCount));

        // Example: with 20 of 50 loaded, first visible 12 plus 8 visible reaches 20, 20 < 50 and
        // 20 != 50, so the page at offset 20 is requested.
        boolean updateList = (
                (firstVisibleItem + visibleItemCount >= totalItemCount) &&
                (totalItemCount < mTotalItems) &&
                (mItemCount != mTotalItems));


        // isListUpdatePending keeps repeated scroll events from starting a second request for the
        // same page.
        if (updateList && !isListUpdatePending() && mAdapter != null){
            updateList(mItemCount);
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    public abstract boolean isListUpdatePending();


    protected abstract ArrayAdapter<T> initAdapter(List<T> list);


    protected void getList(ListUpdateListener ul) {
        getList(ul, 0);
    }


    protected abstract void getList(ListUpdateListener listUpdateListener, int offset);


    /**
     * Notify list that the data set has changed.
     * Called when a query is completed.
     */
    public void listUpdated() {
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected View onCreateViewNoLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Used when getLayout() returns null; setupListView then keeps this list instead of
        // looking up child_list.
        mChildListView = new ListView(getActivity());
        return mChildListView;
    }


    public void onDestroyView() {
        super.onDestroyView();
        mChildListView = null;
    }


    @Override
    protected void setUpViews(View rootView) {

        Log.d(sTag, "setUpViews() called.");

        setupListView(rootView);

        // The adapter is created once per fragment, so after the view is destroyed and rebuilt the
        // new ListView shows the items already loaded.
        if(mAdapter == null) {
            Log.d(sTag, "Initializing list and adapter.");

            mItems = new ArrayList<T>();
            mTotalItems = 0;
            mItemCount = 0;

            mAdapter = initAdapter(mItems);
        }

        mChildListView.setAdapter(mAdapter);
        mChildListView.setItemsCanFocus(true);
        mChildListView.setVisibility(View.VISIBLE);
    }


    protected void setupListView(View rootView) {
        if ( mChildListView == null){
            mChildListView = (ListView) rootView.findViewById(R.id.child_list);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The scroll listener is attached only between onStart and onStop, so no page loads start
        // while the fragment is stopped.
        mChildListView.setOnScrollListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mChildListView.setOnScrollListener(null);
    }


    /**
     * This will query the CDS for the list items for this fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is held; an empty result leaves both counts at zero, so each
        // resume asks again.
        if(mTotalItems == 0 && mItems != null && mItems.size() == 0 && !isListUpdatePending()) {
            updateList(0);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChildListView != null){
            mChildListView.setAdapter(null);
            mChildListView = null;
        }
    }


    protected void updateList(int offset) {
        Log.d(sTag, "updateList(int) called: "+offset);

        mAdapter.notifyDataSetChanged();

        ListUpdateListener ul = new ListUpdateListener();

        try {
            getList(ul, offset);
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; errors reported later
            // go through ListUpdateListener.handleError.
            getAbstractActivity().postErrorMessage(e.getMessage()!=null?e.getMessage():e.toString());
            Log.e(sTag, "Search failed.", e);
        }
    }



    /**
     * With items, re-attaches the main adapter if the empty-message adapter replaced it; with
     * none, shows a single row holding getEmptyMessage().
     */
    protected void displayView() {
        if (mItems != null){

            if (mItems.size() > 0){

                Log.d(sTag, "displayView()");
                if (mChildListView != null
                        && mChildListView.getAdapter() != mAdapter) {
                    mChildListView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();

            } else if (mItems.size() == 0){
                String[] strings = new String[1];
                strings[0] = getEmptyMessage();

                mChildListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.childlist_empty, strings));
                mChildListView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Return the message to be displayed when the list is empty
     */
    protected String getEmptyMessage(){
        return getResources().getString(R.string.empty_list_message);
    }



    public class ListUpdateListener {
        public void updateList(List<T> list, int count, int offset) {
            mTotalItems = count;
            mItemCount += list.size();

            // Fast scrolling turns on once the total passes 20 items and is not turned off here.
            if (AbstractGenericListFragment.this.mTotalItems > 20){
                mChildListView.setFastScrollEnabled(true);
            }

            if(list.size() > 0) {
                // Warns when the page would start past the end of the items held, for instance
                // offset 40 with 20 items.
                if(AbstractGenericListFragment.this.mItems.size() < offset) {
                    Log.w(sTag, "Gap in list.");
                }
                AbstractGenericListFragment.this.mItems.addAll(offset, list);
            }

            listUpdated();
        }

        public void handleError(String errorMsg) {
            getAbstractActivity().postErrorMessage(errorMsg);
            Log.e(sTag, "Search failed: " + errorMsg);
        }
    }
}
