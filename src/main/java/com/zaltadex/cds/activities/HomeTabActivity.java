/*
 * Shows a chart collection's tabs, remembers the chosen collection, can add a genres tab and can
 * show a popup on first focus. setUpExtras saves the collection id to the shared preferences that
 * HomeScreenActivity reads at startup. It may set the application locale from
 * language_collections, snapshots the app mode, and fills missing ids from that snapshot;
 * onRestart hands the snapshot to copyState. loadCharts first fetches the genre chart group when
 * one is configured, then always continues with the inherited loading. chartsDone adds the genres
 * tab before the inherited step, and choosing OK in the popup stops it being shown again.
 */
package com.zaltadex.cds.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetChartGroupRequest;
import com.zaltadex.catalog.client2.dto.chart.ChartGroupDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.fragments.ChartCollectionListFragment;
import com.zaltadex.cds.views.ActionItem;
import com.zaltadex.cds.views.QuickPopup;

import java.util.Locale;

public class HomeTabActivity extends ChartCollectionTabActivity implements QuickPopup.OnActionItemClickListener {
	
	private static final String sTag = LogHelper.getLogTag(HomeTabActivity.class);
	
	/**
	 * Popup action ids matched in onItemClick. ID_REMIND_LATER has no branch there, so the
	 * preference stays true and the popup can appear for later instances.
	 */
	private static final int ID_OK = 6;
	private static final int ID_REMIND_LATER = 7;
	
	private LwmMusicStoreApp.AppMode mAppMode;
	
	/**
	 * Reset in onCreate, so the popup logic runs at most once per activity instance.
	 */
	boolean popupShown;
	
	QuickPopup quickPopup;
	
	private ChartGroupDTO mGenresChartGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate, so the field is already set during the base class setup.
		mApplication = (LwmMusicStoreApp) getApplication();
		
		super.onCreate(savedInstanceState);
		
		popupShown = false;
	}
	
	/**
	 * Anchors the popup on the action bar's home view, falling back to abs__up with isGingerBread
	 * set; if neither view exists, nothing is shown. quickPopup must already be built.
	 */
	private void displayPopup(){
		View button;
		Boolean isGingerBread = false;
		
		button = getWindow().getDecorView().findViewById(android.R.id.home);
		if (button == null) {
			button = getWindow().getDecorView().findViewById(R.id.abs__up);
			isGingerBread = true;
			
		}
		if (button != null) {
			quickPopup.show(button, isGingerBread);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setActionBarBackground(mApplication.getAppMode().getContentMode());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is set before the configuration check, so later focus changes never retry, even
		// when the popup is disabled.
		if( hasFocus && !popupShown ){
			popupShown = true;
			if (Configuration.isEnableInitialPopup()) {
				// Create action items
				ActionItem ok = new ActionItem(ID_OK, getString(android.R.string.ok), getResources().getDrawable(R.drawable.menu_ok));
				ActionItem okDontRemind = new ActionItem(ID_REMIND_LATER, getString(R.string.popup_item_remind_later), getResources().getDrawable(R.drawable.menu_cancel));
				
				quickPopup = new QuickPopup(this, 0, 1);
				// Remind-later is added before OK, fixing their order in the popup.
				quickPopup.addActionItem(okDontRemind);
				quickPopup.addActionItem(ok);
				
				quickPopup.setOnActionItemClickListener(this);
				
				SharedPreferences prefs = getSharedPreferences(
						"LWMMUSICSTORE",
						Context.MODE_PRIVATE);
				boolean showPopup = prefs.getBoolean(
						"show_initial_popup", true);
				if (showPopup) {
					displayPopup();
				}
			}
		}	
	}

	@Override
	protected void setUpExtras(Intent intent) {
		super.setUpExtras(intent);

		Bundle b = intent.getExtras();

		if (b != null) {

			// Persisting the id lets HomeScreenActivity skip its page on a later launch when
			// remembering is enabled.
			if (mChartCollectionId != null) {
				SharedPreferences prefs = getSharedPreferences(
						"com.zaltadex.cds.SharedMemorizer",
						Context.MODE_PRIVATE);
				
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("chart_group", mChartCollectionId);
				ed.commit();
				if (Configuration.isLanguageSwitching() && 
						Configuration.language_collections != null && Configuration.language_collections.containsKey(mChartCollectionId)){
					String languageCode = Configuration.language_collections.get(mChartCollectionId);
					mApplication.mLocale = new Locale(languageCode);
				}
			}
		}
		
		// The clone is a snapshot, so onRestart can restore this activity's mode even if the
		// shared mode changed elsewhere.
		mAppMode = (LwmMusicStoreApp.AppMode) getLwmApplication().getAppMode().clone();

		// Ids not supplied by the extras default to the home collections for the snapshot mode.
		if (mChartCollectionId == null)
			mChartCollectionId = Configuration.getHomeChartCollection(mAppMode);

		if (mBannerCollectionId == null)
			mBannerCollectionId = Configuration.getHomeBannerCollection(mAppMode);

	}
	
	@Override
	protected void loadCharts(){
		String genreChartGroup = Configuration.getGenreChartGroup(getLwmApplication().getAppMode());
		if (genreChartGroup != null) {
			// Success and failure both continue to super.loadCharts. A failed genre request leaves
			// mGenresChartGroup null and only drops the genres tab.
			CatalogResponseListener<ChartGroupDTO> listener = new SimpleCatalogResponseListener<ChartGroupDTO>() {
				@Override
				public void onSuccess(ChartGroupDTO result) {
					mGenresChartGroup = result;
					HomeTabActivity.super.loadCharts();
				}
				@Override
				public void onException(Class<?> caller, Exception e) {
					super.onException(caller, e);
					HomeTabActivity.super.loadCharts();
				}
			};
			GetChartGroupRequest request = GetChartGroupRequest.request()
					.config(Configuration.getCatalogConfig())
					.groupName(genreChartGroup)
					.language(getLanguage())
					.build();
			// Kept in mRunningTask, the field the base class's own task handling also uses.
			mRunningTask = new CatalogRequestTask<>(request, listener);
			mRunningTask.execute();
		} else {
			super.loadCharts();
		}
	}
	
	@Override
	protected void chartsDone() {
		// The group id serves as the tab tag and as the fragment's chart_id argument, and this tab
		// is set up before the inherited chartsDone runs.
		if (mGenresChartGroup != null) {
			Bundle bundle = new Bundle(1);
			bundle.putString("chart_id", mGenresChartGroup.getID());
			this.setupTab(mGenresChartGroup.getID(), getResources().getString(R.string.genres), ChartCollectionListFragment.class,
					bundle);
		}
		super.chartsDone();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getLwmApplication().getAppMode().copyState(mAppMode);
	}

	@Override
	protected Integer getLayout() {
		Log.d(sTag, "getLayout called");
		return R.layout.store_main_page;
	}
	
	@Override
	public void onItemClick(QuickPopup source, int pos, int actionId) {
		// Only OK turns the preference off; any other item leaves the popup enabled for next time.
		if( actionId == ID_OK ){
			SharedPreferences prefs = getSharedPreferences(
					"LWMMUSICSTORE",
					Context.MODE_PRIVATE);
			
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("show_initial_popup", false);
			ed.commit();
		}
	}

}
