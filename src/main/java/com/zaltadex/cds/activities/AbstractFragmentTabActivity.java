/*
 * Base activity that wires a FragmentTabHost into the layout and manages its tabs. setUpViews
 * assigns mTabHost, so it must run before any tab is added or any label is built. A "Loading..."
 * placeholder tab can stand in until the first real tab arrives, and the first setupTab call
 * clears it. Each indicator view comes from createTabLabelView, which shows a plain title while
 * there are no tabs yet and switches to the tab strip once there are.
 */
package com.zaltadex.cds.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.views.FragmentTabHost;

public abstract class AbstractFragmentTabActivity extends AbstractActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {

    private static final String sTag = LogHelper.getLogTag(AbstractFragmentTabActivity.class);

    /** Recommended keys and values for extra parameters */
    public static final String EXTRA_LAUNCH_AUTH = "EXTRA_LAUNCH_AUTH";

    protected FragmentTabHost mTabHost;
    protected final String DUMMY_TAB_TAG = "Loading...";
    /**
     * Non-null only while the placeholder tab is in place.
     */
    TabHost.TabSpec mDummyTab = null;
    
    protected Messenger mService = null;

    @Override
    protected void setUpViews() {
        super.setUpViews();
        // set up the tab host
        mTabHost = (FragmentTabHost) findViewById(R.id.tab_set_host);
        mTabHost.setOnTabChangedListener(this);
        // Tab fragments are shown in the realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
    }

    public FragmentTabHost getTabHost() {
        return mTabHost;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // restore the fragment manager on restart
        mTabHost.setFragmentManager(getSupportFragmentManager());
    }

    protected void setupDummyTab() {
        View tabview = createTabLabelView(mTabHost.getContext(), DUMMY_TAB_TAG);
        mDummyTab = mTabHost.newTabSpec(DUMMY_TAB_TAG).setIndicator(tabview);
        mTabHost.addTab(mDummyTab, Fragment.class, null);
    }

    protected void removeDummyTab() {
        if (mDummyTab != null) {
            // clearAllTabs removes every tab, not only the placeholder. Limiting it to when a
            // placeholder exists keeps tabs added by earlier setupTab calls.
            mTabHost.clearAllTabs();
            mDummyTab = null;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        Log.d(sTag, "onTabChanged:" + tabId);
    }

    protected void setupTab(String tag, String clickText, Class<? extends SherlockFragment> fragment) {
        setupTab(tag, clickText, fragment, null);
    }

    protected void setupTab(String tag, String clickText, Class<? extends SherlockFragment> fragment, Bundle args) {
        // get rid of the Loading tab.
        TabHost.TabSpec tabSpec = null;
        // Only the first real tab clears the placeholder; later calls find mDummyTab null and skip
        // it.
        removeDummyTab();
        View tabview = createTabLabelView(mTabHost.getContext(), clickText);
        tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview);
        mTabHost.addTab(tabSpec, fragment, args);
    }

    protected View createTabLabelView(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        TextView title = (TextView) findViewById(R.id.tab_list_title);
        if (tv != null) {
            tv.setText(text);
        }
        if (title != null && tv != null) {
            // The child count is read before the new tab is added. With no tabs yet, the label
            // becomes the list title and the strip is hidden; on the next call the count is 1, so
            // the title is hidden and the strip shown.
            if (mTabHost.getTabWidget().getChildCount() == 0) {
                title.setText(text);
                title.setVisibility(View.VISIBLE);
                mTabHost.getTabWidget().setVisibility(View.GONE);
            } else {
                title.setVisibility(View.GONE);
                mTabHost.getTabWidget().setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public View createTabContent(String tag) {
        Log.i(sTag, "Tag:" + tag);
        // Only logs the tag and returns null.
        return null;
    }

}
