package com.zaltadex.cds.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltadex.catalog.client2.GetChartGroupRequest;
import com.zaltadex.catalog.client2.dto.chart.ChartGroupDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartReferenceDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Configuration screen for one widget. It lists charts as checkboxes, saves up to CHECKED_BOXES
 * choices and the carousel flag under this widget's id, and sends an update on save.
 */
public class WidgetConfigureActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Sent to the catalog as group names "1" and "2".
	 */
	private static final int CHARTS = 1;
	private static final int GENRES = 2;
	
	// our context
	final Context mSelf = this;

	// widget id
	private int mWidgetId;
	// we can have this object as null at any time
	ArrayList<ChartRecord> mCharts;

	// checkboxes for chart categories
	CheckBox[] mCheckBoxes;
	/**
	 * Checked means CAROUSEL_OFF is stored as true.
	 */
	CheckBox mCarouselBox;
	// Scroller
	LinearLayout mScrollView;
	// Information for the user
	TextView mTextView;
	// finished
	boolean mIsFinished;
	// Running task
	AsyncTask<Void, Void, ?> mRunningTask;

	// application object
	private LwmMusicStoreApp mApp;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_config);
		// application object
		mApp = (LwmMusicStoreApp) getApplication();
		setUpViews();
		setUpData();
	}

	/**
	 * On pause
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// cancel active requests
		if (mRunningTask != null) {
			// Only a pending or running task is cancelled. Passing true also interrupts its
			// thread.
			if (mRunningTask.getStatus() == AsyncTask.Status.PENDING ||
					mRunningTask.getStatus() == AsyncTask.Status.RUNNING) {
				// tell AsyncTask to cancel
				mRunningTask.cancel(true);
			}
		}
	}

	/**
	 * On resume
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// start again a request that was cancelled in onPause
		if (mRunningTask != null && mRunningTask.isCancelled()) {
			loadCharts(mIsFinished ? GENRES : CHARTS);
		}
	}

	/**
	 * Set UI
	 */
	private void setUpViews() {
		// Save button
		Button btn = (Button) findViewById(R.id.save_btn);
		btn.setOnClickListener(this);
		// Cancel button
		btn = (Button) findViewById(R.id.cancel_btn);
		btn.setOnClickListener(this);
		mScrollView = (LinearLayout) findViewById(R.id.widget_scroll);

		// checkbox for carousel
		mCarouselBox = (CheckBox) findViewById(R.id.box_rotate);

		// Text for user
		mTextView = (TextView) findViewById(R.id.select3);
		mTextView.setText(R.string.loading_data);
	}

	/**
	 * Set up data
	 */
	private void setUpData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Without extras or the id, INVALID_APPWIDGET_ID is used, and prefs are then keyed on
			// that value.
			mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		} else {
			mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		}
		// if data exist read them from DB
		if (ChartsDB.isExist(mSelf)) {
			loadChartsFromDB();
		} else {
			loadCharts(CHARTS);
		}
	}

	/**
	 * Load charts
	 */
	private void loadCharts(int index) {
		// Generate the listener for response
		CatalogResponseListener<ChartGroupDTO> listener = new SimpleCatalogResponseListener<ChartGroupDTO>() {

			@Override
			public void onSuccess(ChartGroupDTO result) {
				// Both requests append to this one list: chart group first, then genres.
				if (mCharts == null) {
					mCharts = new ArrayList<ChartRecord>();
				}
				if (result != null && result.getCharts() != null) {
					for (ChartReferenceDTO chart : result.getCharts()) {
						mCharts.add(new ChartRecord(chart.getID(), chart.getName()));
					}
				}
				// data done
				chartsDone();
			}
		};

		GetChartGroupRequest request = GetChartGroupRequest.request()
				.config(Configuration.getCatalogConfig())
				.groupName(String.valueOf(index))
				.language(getLanguage())
				.build();
		// Kept so onPause can cancel it. The genres request replaces the reference to the first
		// one.
		mRunningTask = new CatalogRequestTask<ChartGroupDTO>(request, listener);
		mRunningTask.execute();
	}

	/**
	 * Retrieve language according to locale
	 */
	protected String getLanguage() {
		Resources res = getResources();
		android.content.res.Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		if (language == "") {
			language = Locale.getDefault().getLanguage();
		}
		return language;
	}

	/**
	 * Charts done
	 */
	private void chartsDone() {
		// A two-step chain. The first completion starts the GENRES request, and the second builds
		// the boxes and saves to the DB. The flag is set after starting the request, which is safe
		// because the callback runs on the UI thread.
		if (mIsFinished == false) {
			// load genres
			loadCharts(GENRES);
			mIsFinished = true;
		} else {
			// time for charts
			addCharts(true);
		}
	}

	/**
	 * Load charts from the DB
	 */
	private void loadChartsFromDB() {
		ChartsDB db = new ChartsDB(mSelf);
		mCharts = db.getRecords();
		db.closeDB();
		// now add charts
		addCharts(false);
	}

	/**
	 * Add charts boxes to the scroll if toDb is true, save data
	 */
	private void addCharts(boolean toDB) {
		int size = mCharts.size();
		// make layout parameters
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, not dp.
		params.setMargins(10, 3, 3, 3);
		// get checkboxes
		mCheckBoxes = new CheckBox[size];
		// create charts DB
		ChartsDB db = null;
		if (toDB) {
			db = new ChartsDB(mSelf);
		}
		// go over and create
		for (int ii = 0; ii < size; ii++) {
			mCheckBoxes[ii] = new CheckBox(mSelf);
			// set the values from charts
			mCheckBoxes[ii].setText(mCharts.get(ii).mChartName);
			// set color
			mCheckBoxes[ii].setTextColor(getResources().getColor(R.color.tab_text_other));
			// add line
			mScrollView.addView(mCheckBoxes[ii], params);
			// add line to db
			if (toDB) {
				// Rows are saved in list order so a later getRecords gives the same order. Stored
				// box positions stay valid across runs only because of this.
				db.insertItem(mCharts.get(ii).mChartId, mCharts.get(ii).mChartName);
			}
		}
		// close database
		if (toDB) db.closeDB();
		// set text for user
		mTextView.setText(R.string.select3);
		// check items if needed
		boolean set = false;
		SharedPreferences sPrefs = mSelf.getSharedPreferences(
				WidgetConstants.WIDGET_PREFS, Context.MODE_PRIVATE);
		for (int ii = 1; ii < WidgetConstants.CHECKED_BOXES + 1; ii++) {
			// stored values are 1-based box positions
			int index = sPrefs.getInt(mWidgetId + WidgetConstants.BOX + ii, -1);
			// Missing (-1) or out-of-range positions are skipped; a saved 5 is ignored when only 4
			// charts are listed.
			if (index >= 1 && index <= mCheckBoxes.length) {
				mCheckBoxes[index - 1].setChecked(true);
				set = true;
			}
		}
		if (set == false && mCheckBoxes.length > 0) {
			// With no valid saved position, the first chart is checked by default.
			mCheckBoxes[0].setChecked(true);
		}
		// set carousel item
		mCarouselBox.setChecked(sPrefs.getBoolean(mWidgetId + WidgetConstants.CAROUSEL_OFF, false));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// on save button - save setting, on cancel button - quit
		Intent result = new Intent();
		// The widget id goes back with both OK and CANCELED results.
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
		// check view ID
		if (view.getId() == R.id.save_btn) {
			// write data to preferences
			SharedPreferences sPrefs = mSelf.getSharedPreferences(
					WidgetConstants.WIDGET_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sPrefs.edit();
			// write carousel selection
			edit.putBoolean(mWidgetId + WidgetConstants.CAROUSEL_OFF, mCarouselBox.isChecked());
			// write checked items
			int index = 1;
			// Slots 1 to CHECKED_BOXES get 1-based box positions in list order. Checking boxes 0,
			// 2 and 5 stores 1, 3 and 6 in slots 1 to 3. Any checked boxes after the third are not
			// saved.
			for (int ii = 0; mCheckBoxes != null && ii < mCheckBoxes.length; ii++) {
				if (mCheckBoxes[ii].isChecked()) {
					edit.putInt(mWidgetId + WidgetConstants.BOX + index, ii + 1);
					index++;
				}
				// up to three
				if (index > WidgetConstants.CHECKED_BOXES) {
					break;
				}
			}
			// apply and update
			edit.putBoolean(mWidgetId + WidgetConstants.VISITED, true);
			// VISITED is what makes onUpdate refresh this widget on its timer.
			edit.commit();
			// apply update
			PendingIntent updatepending = MusicStoreWidget.makeUpdateIntent(mSelf, mWidgetId);
			try {
				// The update is sent before RESULT_OK. A cancelled intent is ignored and the
				// screen still closes.
				updatepending.send();
			} catch (PendingIntent.CanceledException e) {
			}
			// now set to positive so changes take effect
			setResult(RESULT_OK, result);
			finish();
		} else if (view.getId() == R.id.cancel_btn) {
			setResult(RESULT_CANCELED, result);
			finish();
		}
	}
}
