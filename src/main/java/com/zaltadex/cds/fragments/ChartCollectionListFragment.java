/*
 * Shows the charts of one chart group as a single list with no paging. getList ignores its offset
 * and asks for the whole group named by mChartId. ChartResponseListener reports the charts with
 * their own count as the total and offset 0. After the first response, mItemCount equals
 * mTotalItems, so the base class's onScroll requests nothing more.
 */
package com.zaltadex.cds.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetChartGroupRequest;
import com.zaltadex.catalog.client2.dto.chart.ChartGroupDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;

public class ChartCollectionListFragment extends AbstractListFragment {

	private static final String sTag = LogHelper.getLogTag(ChartCollectionListFragment.class);
	private String mChartId;
	private CatalogRequestTask<ChartGroupDTO> mCurrentListTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mChartId = args.getString("chart_id");
		Log.d(sTag, "Chart id is: " + mChartId);

		// A null or "0" id only posts a message; the request is still made when the fragment
		// resumes.
		if (mChartId == null || "0".equals(mChartId)) {
			getAbstractActivity().postErrorMessage(getResources().getString(R.string.no_data));
		}

	}

	@Override
	protected void getList(final ListUpdateListener listener, int offset) {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int imageSize = metrics.widthPixels / 3;

		if (imageSize > 120) {
			imageSize = 120;
		}
		// Construct the requests
		CatalogResponseListener<ChartGroupDTO> catListener = getChartResponseListener(listener);

		GetChartGroupRequest request = GetChartGroupRequest.request()
				.config(Configuration.getCatalogConfig()).language(getLanguage()).groupName(mChartId)
				.build();

		mCurrentListTask = new CatalogRequestTask<ChartGroupDTO>(request,
				catListener);

		runTask(mCurrentListTask);

	}

	/**
	 * A subclass can override this to supply its own response handling.
	 */
	protected ChartResponseListener getChartResponseListener(final ListUpdateListener listener) {
		return new ChartResponseListener(listener);
	}

	protected class ChartResponseListener extends SimpleCatalogResponseListener<ChartGroupDTO> {
		private final ListUpdateListener mListener;

		protected ChartResponseListener(ListUpdateListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onSuccess(ChartGroupDTO result) {
			// Example: 7 charts set mTotalItems and mItemCount to 7, so no further page is
			// requested. With 0 charts, mTotalItems stays 0 and the list stays empty, so each
			// onResume requests the group again.
			mListener.updateList(result.getCharts(), result.getCharts().size(), 0);
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			mListener.handleCancelled();
		}

		@Override
		public void onException(Class<?> caller, Exception e) {
			super.onException(caller, e);
			mListener.handleError(e.getMessage());
		}

	}

}
