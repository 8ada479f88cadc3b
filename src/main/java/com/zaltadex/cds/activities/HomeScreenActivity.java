/*
 * Shows the home screen's buttons and sends the user to chart tabs, downloads, an external music
 * player, search or a culture's chart collection, chosen by the tapped button's tag. On creation
 * it may jump straight to HomeTabActivity when a chart group id was saved in the shared
 * preferences that HomeTabActivity writes. In that case it first finds the culture key mapped to
 * that id in Configuration.chart_collections. onResume rebuilds layout, extras, views and data
 * when language switching is enabled and the locale has changed. setUpViews makes this activity
 * the click listener of the button parent's children.
 */
package com.zaltadex.cds.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;

import java.util.Locale;
import java.util.Map;

public class HomeScreenActivity extends AbstractActivity implements View.OnClickListener {
	private Locale mLastLocale;

	/**
	 * Holding the button parents
	 */
	private ViewGroup mButtonParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so the value is already set while the base class setup
		// runs.
		mHideTitle = true;

		// Load the application
		mApplication = (LwmMusicStoreApp) getApplication();

		SharedPreferences prefs = getSharedPreferences(
				"com.zaltadex.cds.SharedMemorizer",
				Context.MODE_PRIVATE);

		String chart_group = null;
		// The saved group is read only when remembering is enabled; otherwise chart_group stays
		// null and the home page is shown normally.
		if (Configuration.isRememberSelectedChartCollection()) {
			chart_group = prefs.getString("chart_group", null);
		}
		if (chart_group != null) {
			//skip initial page on chart_group
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("chart_collection_id", chart_group);
			intent.putExtra("banner_collection_id", chart_group);
			//find culture name for chart_group id
			String culture = null;
			// chart_collections maps culture key to group id, so this is a reverse lookup: the
			// first entry whose value equals the saved id gives the culture, and if none matches,
			// setCulture receives null.
			for (Map.Entry<String, String> entry : Configuration.chart_collections.entrySet()) {
				if (chart_group.equals(entry.getValue())) { 
					culture = entry.getKey();
					break;
				}
			}
			mApplication.setCulture(culture);
			// This activity is not finished and still runs super.onCreate, so it stays below the
			// tab activity and back returns to it.
			startActivity(intent);
		}			

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		//update layout on language reset/switch
		if (Configuration.isLanguageSwitching()) {
			final Resources res = getResources();
			final android.content.res.Configuration conf = res.getConfiguration();

			// On the first resume mLastLocale is null, so any non-null locale triggers the
			// rebuild. After that the check compares references, so only a different Locale object
			// triggers it.
			if (mLastLocale != conf.locale) {
				mLastLocale = conf.locale;
				// getLayout always returns home_screen here, so the null check always passes.
				mLayoutResourceId = getLayout();
				if (mLayoutResourceId != null) {
					setContentView(getLayout());
					getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
				}
				setUpExtras(getIntent());
				setUpViews();
				setUpData();
			}
		}
	}

	@Override
	protected Integer getLayout() {
		return R.layout.home_screen;
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();
		mButtonParent = (ViewGroup) findViewById(R.id.home_button_parent);
		// Every child gets this listener, and onClick decides what to do purely from the child's
		// tag.
		setAllChildrenOnClick(mButtonParent, this);
	}

	@Override
	protected void init() {
		// Nothing to init
	}

	@Override
	public void onClick(View view) {

		// Untagged children are ignored.
		if (view.getTag() == null)
			return;

		String tag = view.getTag().toString();

		// The chart, listening and hot buttons all open the "home" collection and differ only in
		// active_tab: 0, 1 and 2.
		if (tag.equals(getString(R.string.home_button_tag_chart))) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("chart_collection_id", Configuration.chart_collections.get("home"));
			intent.putExtra("banner_collection_id", Configuration.chart_collections.get("home"));
			intent.putExtra("active_tab", 0);
			startActivity(intent);
		} else if (tag.equals(getString(R.string.home_button_tag_listening))) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("chart_collection_id", Configuration.chart_collections.get("home"));
			intent.putExtra("banner_collection_id", Configuration.chart_collections.get("home"));
			intent.putExtra("active_tab", 1);
			startActivity(intent);
		} else if (tag.equals(getString(R.string.home_button_tag_hot))) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("chart_collection_id", Configuration.chart_collections.get("home"));
			intent.putExtra("banner_collection_id", Configuration.chart_collections.get("home"));
			intent.putExtra("active_tab", 2);
			startActivity(intent);
		} else if (tag.equals(getString(R.string.home_button_tag_downloads))) {
			Intent intent = new Intent(this, DownloadTabActivity.class);
			startActivity(intent);
		} else if (tag.equals(getString(R.string.home_button_tag_explayer))) {
			// The default music intent is tried first. If no activity handles it, the manufacturer
			// intent is tried when one exists, and a toast is shown when neither can be started.
			try {
				// start the standard explayer
				startActivity(Constants.getDefaultMusicActionIntent());
			} catch (ActivityNotFoundException e) {
				if (Constants.getManufacturerMusicActionIntent() == null) {
					// If neither version is present, display a toast message
					// letting the user know
					Toast.makeText(this, R.string.error_no_music_player,
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} else {
					try {
						startActivity(Constants.getManufacturerMusicActionIntent());
					} catch (ActivityNotFoundException ex) {
						// If neither version is present, display a toast
						// message letting the user know
						Toast.makeText(this, R.string.error_no_music_player,
								Toast.LENGTH_LONG).show();
						ex.printStackTrace();
					}

				}
			}
		} else if (tag.equals(getString(R.string.home_button_tag_search))) {
			onSearchRequested();
		} else {
			//by default view is countrycode for btn in language page
			Intent intent = new Intent(this, HomeTabActivity.class);
			mApplication.setCulture(tag);
			intent.putExtra("chart_collection_id", Configuration.chart_collections.get(tag));
			intent.putExtra("banner_collection_id", Configuration.chart_collections.get(tag));
			startActivity(intent);
		}
	}

	@Override
	protected void displayView() {
		// Nothing to do
	}

}
