/*
 * Lists the charts of one chart group, named by the "chart_id" extra, as a single list. init posts
 * an error instead of starting the base list when that id is missing or "0". getList requests the
 * group from the catalog and hands its whole chart list to the list listener through
 * ChartResponseListener, passing exception messages to the listener's error handler.
 */
package com.zaltadex.cds.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetChartGroupRequest;
import com.zaltadex.catalog.client2.dto.chart.ChartGroupDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;

public class ChartCollectionListActivity extends AbstractListActivity {

	private static final String sTag = LogHelper
			.getLogTag(ChartCollectionListActivity.class);
	private String mChartId;

	@Override
	protected void init() {
		mChartId = mExtras.getString("chart_id");
		// The id is a string, so both null and the text "0" count as no chart group.
		if (mChartId == null || "0".equals(mChartId)) {
			postErrorMessage(getResources().getString(
					R.string.no_data));
		} else {
			super.init();
		}

	}

	@Override
	protected void getList(final ListUpdateListener listener, Bundle extras,
			int offset) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int artworkSize = (dm.widthPixels / 3);
		if (artworkSize > 120) {
		}

		CatalogResponseListener<ChartGroupDTO> catListener = getChartResponseListener(listener); 

		// The group name is taken from the bundle passed to this call, not from the value init
		// read.
		mChartId = extras.getString("chart_id");

		GetChartGroupRequest request = GetChartGroupRequest.request()
				.config(Configuration.getCatalogConfig())
				.language(getLanguage())
				.groupName(mChartId).build();

		this.mRunningTask = new CatalogRequestTask<ChartGroupDTO>(request,
				catListener);
		this.mRunningTask.execute();
	}

	/**
	 * Kept as a protected factory so a subclass can supply its own response listener.
	 */
	protected ChartResponseListener getChartResponseListener(final ListUpdateListener listener){
		ChartResponseListener catListener = new ChartResponseListener(listener);
		return catListener;
	}

	/**
	 * Holds the list listener so success and failure can both be reported to the list.
	 */
	protected class ChartResponseListener extends SimpleCatalogResponseListener<ChartGroupDTO>{

		private final ListUpdateListener mListener;

		protected ChartResponseListener(final ListUpdateListener listener){
			mListener = listener;
		}

		@Override
		public void onSuccess(ChartGroupDTO result) {
			// The whole group arrives in one response, so the chart count is passed as the total
			// and the offset as 0; for 5 charts that reports 5 items at offset 0.
			mListener.updateList(result.getCharts(),result.getCharts().size(),0);
		}

		@Override
		public void onException(Class<?> caller, Exception e) {
			super.onException(caller, e);
			mListener.handleError(e.getMessage());
		}
	} 
}
