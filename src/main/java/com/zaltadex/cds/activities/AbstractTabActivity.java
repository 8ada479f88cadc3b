/*
 * Base for tabbed screens: setUpViews finds the TabHost and prepares it before any tab is added.
 * Subclasses can show a "Loading..." placeholder tab while data is requested, then remove it
 * before adding real tabs. Each tab label is inflated by createTabLabelView. While no tab exists
 * yet, that method also shows a plain title in place of the tab strip.
 */
package com.zaltadex.cds.activities;

import android.content.Context;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;

public abstract class AbstractTabActivity extends AbstractActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory
{
    public static final String DOWNLOAD_COMPLETED = "Completed";
    public static final String DOWNLOAD_PENDING = "Pending";
    public static final String EXTRA_LAUNCH_AUTH = "EXTRA_LAUNCH_AUTH";
    public static final String EXTRA_REQUESTED_TAB_INDEX = "EXTRA_REQUESTED_TAB_INDEX";

    private static final String sTag = LogHelper.getLogTag(AbstractTabActivity.class);
    
	protected final String DUMMY_TAB_TAG = "Loading...";

	TabHost mTabHost;
	TabHost.TabSpec mDummyTab = null;

	protected Messenger mService = null;

	/*****
	 * 
	 * Initialisation methods
	 * 
	 *****/
	
    /**
     * setupViews is the init function for any of the UI elements
     */
    @Override
    protected void setUpViews()
    {
        super.setUpViews();

        mTabHost = (TabHost) findViewById(R.id.tab_set_host);
        mTabHost.setOnTabChangedListener(this);
        // TabHost.setup() must run before any addTab call.
        mTabHost.setup();
    }
    
    /**
     * Adds a dummy tab that displays "Loading..." during request for data.
     */
    protected void setupDummyTab() {
        View tabview = createTabLabelView(mTabHost.getContext(), DUMMY_TAB_TAG);
        mDummyTab = mTabHost.newTabSpec(DUMMY_TAB_TAG).setIndicator(tabview).setContent(R.id.dummy_tab);
        mTabHost.addTab(mDummyTab);
	}

    protected void removeDummyTab(){
    	// remove dummy tab
    	if(mDummyTab!=null){
    		// clearAllTabs removes every tab, not only the placeholder, so this must be called
    		// before the real tabs are added.
    		mTabHost.clearAllTabs();
    		mDummyTab = null;
    	}
	}
    
    /*****
	 * 
	 * TabHost events methods
	 * 
	 *****/

	public void onTabChanged(String tabId) {
		Log.d(sTag, "onTabChanged:" + tabId);
	}
	
	 /*****
	 * 
	 * Flow methods
	 * 
	 *****/

	protected View createTabLabelView(Context context, String tabName) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_bg, null);
		TextView tabName_tv = (TextView) view.findViewById(R.id.tabsText);

		// The title view is optional in subclass layouts; without it, the tab strip's visibility
		// is left alone.
		TextView title = (TextView) findViewById(R.id.tab_list_title);
		
		if (tabName_tv!=null){
			tabName_tv.setText(tabName);
		}
		
		if (title != null && tabName_tv!=null) {
			// The child count reflects tabs already added, because labels are built before addTab.
			// For example, the first label sees 0, so the title shows and the strip hides; the
			// second sees 1, so the strip shows.
			if(mTabHost.getTabWidget().getChildCount() == 0) {
				title.setText(tabName);
				title.setVisibility(View.VISIBLE);
				mTabHost.getTabWidget().setVisibility(View.GONE);
				
			} else {
				title.setVisibility(View.GONE);
				mTabHost.getTabWidget().setVisibility(View.VISIBLE);
			}
		}

		return view;
	}
	
    public View createTabContent(String tag) {
		Log.i(sTag, "Tag:" + tag);
		// Returns null for every tag; tabs here use content set by view ID, not this factory.
		return null;
	}
}
