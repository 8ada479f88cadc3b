/*
 * Pages through the items of one chart. getList asks for PAGE_SIZE items of the chart named by
 * mChartId, starting at the offset chosen by the base class. ChartResponseListener passes the
 * items, the total count and the response's offset to the ListUpdateListener, which fills the
 * shared list and refreshes it. getChartResponseListener lets a subclass supply different response
 * handling.
 */
package com.zaltadex.cds.fragments;

import android.os.Bundle;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetChartRequest;
import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;

public class ChartListFragment extends AbstractListFragment {

	private static final String sTag = LogHelper.getLogTag(ChartListFragment.class);
	private String mChartId;
	private CatalogRequestTask<ChartDTO> mCurrentListTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		mChartId = args.getString("chart_id");
		Log.d(sTag, "Chart id is: " + mChartId);

		// A null or "0" id only posts a message; loading still runs on resume.
		if (mChartId == null || "0".equals(mChartId)) {
			getAbstractActivity().postErrorMessage(getResources().getString(R.string.no_data));
		}

	}

	@Override
	protected void getList(final ListUpdateListener listener, int offset) {

		// Construct the requests
		Log.d(sTag, String.format("Getting chart '%s' at offset %d.", mChartId, offset));

		CatalogResponseListener<ChartDTO> catListener = getChartResponseListener(listener);

		GetChartRequest request = GetChartRequest.request().config(Configuration.getCatalogConfig())
				.groupName(mChartId)
				.max(Constants.PAGE_SIZE)
				.offset(offset)
				.language(getLanguage())
				.build();
		mCurrentListTask = new CatalogRequestTask<ChartDTO>(request,
				catListener);

		runTask(mCurrentListTask);

	}

	protected ChartResponseListener getChartResponseListener(final ListUpdateListener listener) {
		return new ChartResponseListener(listener);
	}

	protected class ChartResponseListener extends SimpleCatalogResponseListener<ChartDTO> {
		private final ListUpdateListener mListener;

		protected ChartResponseListener(ListUpdateListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onSuccess(ChartDTO result) {
			// Example: the first page at offset 0 of a chart with 120 items sets mTotalItems to
			// 120 and mItemCount to the page length, and onScroll later requests from that count.
			mListener.updateList(result.getItems(), result.getTotalItemCount(), result.getOffset());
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
