/*
 * Tabbed search page: it adds a tab for each enabled content type and an artist tab, plus a bundle
 * tab when more than one mode is enabled. The query comes from the intent's "query" extra, or from
 * "search_query" when that is empty. Each tab is a SearchListFragment that receives the query and
 * its item type as arguments. Submitting a new query in the action bar search view logs an
 * analytics event, stores the query, clears all tabs and runs init again to rebuild them.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.R;
import com.zaltadex.cds.analytics.LwmTrackableEvent;
import com.zaltadex.cds.analytics.TrackableEvent;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.fragments.SearchListFragment;

public class SearchTabActivity extends AbstractContentTypeTabActivity implements AbstractActivity.RequiresStore {

    private static final String sTag = LogHelper.getLogTag(SearchTabActivity.class);

    private String mSearchQuery;


    @Override
    protected Integer getLayout() {
        return R.layout.search_page;
    }

    @Override
    protected void setupSherlockSearchView(MenuItem searchItem) {
        super.setupSherlockSearchView(searchItem);

        // The search view opens expanded with the current query shown but not submitted, and focus
        // is cleared.
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setIconified(false);
        searchView.setQuery(mSearchQuery, false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                Log.d(sTag, "Query submitted: " + newText);
                TrackableEvent event = new LwmTrackableEvent(SearchTabActivity.this.getClass().getName(), "search_executed", newText, null);
                mApplication.trackEvent(event);
                mSearchQuery = newText;
                searchView.clearFocus();
                // Tabs are cleared first so init rebuilds them all with the new query rather than
                // adding to the old ones.
                getTabHost().clearAllTabs();
                SearchTabActivity.this.init();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the view's default handling; nothing is
                // searched until submit.
                return false;
            }
        });
    }

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
    protected void setUpExtras(Intent intent) {
        this.mSearchQuery = intent.getStringExtra("query");
        // The "search_query" extra is used only when "query" is missing or empty.
        if (this.mSearchQuery == null || this.mSearchQuery.equals("")) {
            this.mSearchQuery = intent.getStringExtra("search_query");
        }
    }

    @Override
    protected void init() {
        setupAllTabsForEnabledContentTypes();
        setupArtistTab();
        // The bundle tab is added only when more than one mode is enabled.
        if (Configuration.getEnabledModes().size() > 1) {
            setupTab(ContentItemType.BUNDLE);
        }
    }

    @Override
    protected void displayView() {
        // Nothing
    }

    @Override
    protected void setupTab(ContentItemType contentItemType) {
        // The bundle is sized for its two arguments. SearchListActivity reads these same keys from
        // its extras.
        Bundle args = new Bundle(2);
        args.putString("search_query", mSearchQuery);
        args.putString("search_item_type", contentItemType.toString());
        setupContentTab(contentItemType, SearchListFragment.class, args);
    }

    protected void setupArtistTab() {
        setupTab(ContentItemType.ARTIST);
    }
}
