/*
 * Shows a scrolling banner strip above one tab per chart of a chart collection, each tab listing
 * one chart. The collection id, banner collection id and initial tab come from the intent; a new
 * intent clears the ids and tabs and loads everything again. init starts the banners and the chart
 * group request when the network is available and no restart is required, and chartsDone builds a
 * tab for each chart. The active tab index is also written to and read back from getLwmPlayer's
 * stored values, so the last tapped tab is restored on resume.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetChartGroupRequest;
import com.zaltadex.catalog.client2.dto.chart.ChartGroupDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartReferenceDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.fragments.ChartListFragment;
import com.zaltadex.cds.views.AbstractScrollingBanners;

/**
 * A tab activity that contains the different Charts in one collection of charts
 * 
 * 
 */
public class ChartCollectionTabActivity extends AbstractFragmentTabActivity implements AbstractActivity.RequiresStore {

	private static final String sTag = LogHelper.getLogTag(ChartCollectionTabActivity.class);

	protected Integer mActiveTabId;
	protected String mBannerCollectionId;
	protected String mChartCollectionId;
	protected ChartGroupDTO mDto;
	
	private AbstractScrollingBanners mScrollBanners;



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Old ids and tabs are cleared before the new extras are read, so nothing from the
		// previous collection carries over.
		mChartCollectionId = null;
		mBannerCollectionId = null;
		this.getTabHost().clearAllTabs();

		setUpExtras(intent);
		setUpData();
	}

	@Override
	protected Integer getLayout() {
		return R.layout.chart_collection_page;
	}

	@Override
	protected void setUpExtras(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				mChartCollectionId = extras.getString("chart_collection_id");
				mBannerCollectionId = extras.getString("banner_collection_id");
				// getInt returns 0 for a missing key, so mActiveTabId is never null once extras
				// exist.
				mActiveTabId = extras.getInt("active_tab");
			}

			// This covers an intent with no extras, defaulting to the first tab.
			if (mActiveTabId == null) {
				mActiveTabId = 0;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mScrollBanners != null) {
			mScrollBanners.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScrollBanners != null) {
			mScrollBanners.cancel();
		}
	}

	@Override
	protected void onResume() {
		if (mScrollBanners != null) {
			mScrollBanners.resume();
		}
		// The stored value is turned into text and parsed, so a stored 2 becomes "2" and then tab
		// index 2.
		if ((getLwmPlayer().getStoredValue("active_tab") != null)
				&& !String.valueOf(getLwmPlayer().getStoredValue("active_tab")).equals("")){
			mActiveTabId = Integer.valueOf(String.valueOf(getLwmPlayer().getStoredValue("active_tab")));

			// The index is checked against the current tab count because the tabs may not be built
			// yet when this runs.
			if (mActiveTabId< mTabHost.getTabWidget().getChildCount()){
				mTabHost.setCurrentTab(mActiveTabId);
			}
		}
		super.onResume();
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();
		setupDummyTab();
	}


	@Override
	protected void init() {
		// Without network, or when a restart is required, neither banners nor charts are loaded.
		if (mApplication.isNetworkAvailable() && !mApplication.isRestartAppRequired()){
			mScrollBanners = findViewById(R.id.sliding_banners,AbstractScrollingBanners.class);
			if (mScrollBanners != null) {
				mScrollBanners.load(mBannerCollectionId);
			}

			loadCharts();
		}
	}

	protected void loadCharts() {
		CatalogResponseListener<ChartGroupDTO> catListener = new SimpleCatalogResponseListener<ChartGroupDTO>() {

			@Override
			public void onSuccess(ChartGroupDTO result) {
				mDto = result;
				chartsDone();
			}
		};

		GetChartGroupRequest request = GetChartGroupRequest.request()
				.config(Configuration.getCatalogConfig())
				.groupName(mChartCollectionId)
				.language(getLanguage())
				.build();

		mRunningTask = new CatalogRequestTask<ChartGroupDTO>(request, catListener);
		mRunningTask.execute();
	}

	protected void chartsDone(){
		ChartGroupDTO dto = mDto;
		if(dto != null){
			for (ChartReferenceDTO chart : dto.getCharts()) {
				setupChartTab(chart.getID(), chart.getName());
			}

			// With 3 tabs an index of 2 selects the third tab, while an index of 3 leaves the
			// selection unchanged.
			if(mTabHost.getTabWidget().getChildCount() > mActiveTabId){
				mTabHost.setCurrentTab(mActiveTabId);
			}
			mLoadingHandler.sendEmptyMessage(-1);
		}

		// Remember the selected tab so it can be restored on resume
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++){
			final int tabIndex = i;
			mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					getLwmPlayer().storeValue("active_tab",tabIndex);
					mTabHost.setCurrentTab(tabIndex);
				}
			});
		}
	}

	protected void setupChartTab(String chartId, String chartName) {
		Bundle bundle = new Bundle(1);
		bundle.putString("chart_id", chartId);
		// The chart id doubles as the tab tag and the chart name as its label, and the fragment
		// gets the id under "chart_id".
		setupTab(chartId.toString(), chartName, ChartListFragment.class,
				bundle);
	}

	@Override
	protected void displayView() {
	}

}
