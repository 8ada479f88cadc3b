/*
 * Shows pages of catalog search results for a query and item type passed in extras. init reads
 * both values; an empty or missing query posts a no-data error instead of starting the inherited
 * list loading. getList is called with an offset for each page. It builds a SearchRequest of up to
 * SEARCH_PAGE_SIZE items, keeps the task in mRunningTask and runs it. The listener receives the
 * items, total count and offset, or the error message.
 */
package com.zaltadex.cds.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.SearchRequest;
import com.zaltadex.catalog.client2.dto.SearchResultsDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;

public class SearchListActivity extends AbstractListActivity {
    private static final String sTag = LogHelper.getLogTag(SearchListActivity.class);

    private String mSearchQuery;
    private ContentItemType mCatalogItemType;

    @Override
    protected void init() {
        // These keys are the ones SearchTabActivity writes into each tab's arguments.
        this.mSearchQuery = mExtras.getString("search_query");
        String itemTypeString = mExtras.getString("search_item_type");

        this.mCatalogItemType = ContentItemType.valueOfTypeString(itemTypeString);

        if (mSearchQuery == null || mSearchQuery.isEmpty()) {
            postErrorMessage(getResources().getString(R.string.no_data));
        } else {
            super.init();
        }
    }

    @Override
    protected void getList(final ListUpdateListener listener, Bundle extras, int offset) {
        // The query is re-read from the bundle passed for this page, so it can replace the value
        // set in init.
        this.mSearchQuery = extras.getString("search_query");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Image width is a third of the screen width, capped at 120. Example: 1080 px wide gives
        // 360, capped to 120; 320 px gives 106.
        int imageWidth = dm.widthPixels / 3;
        if (imageWidth > 120) {
            imageWidth = 120;
        }

        SearchRequest request = SearchRequest.request()
                .config(Configuration.getCatalogConfig())
                .language(getLanguage())
                .query(mSearchQuery)
                .itemType(mCatalogItemType)
                .max(Constants.SEARCH_PAGE_SIZE)
                .offset(offset)
                .imageWidth(imageWidth)
                .build();

        CatalogResponseListener<SearchResultsDTO> catListener = new SimpleCatalogResponseListener<SearchResultsDTO>() {
            @Override
            public void onSuccess(SearchResultsDTO result) {
                Log.i(sTag, "Finished search for: " + SearchListActivity.this.mSearchQuery + ", " + SearchListActivity.this.mCatalogItemType);

                // The offset is taken from the result, not from the request, so the listener
                // places the page where the server says it starts.
                listener.updateList(result.getItems(), result.getTotalItemCount(), result.getOffset());
            }
            @Override
            public void onException(Class<?> caller, Exception e) {
                super.onException(caller, e);
                // The base listener's handling runs first, then the list is told the error
                // message.
                listener.handleError(e.getMessage());
            }
        };

        this.mRunningTask = new CatalogRequestTask<SearchResultsDTO>(request, catListener);

        Log.i(sTag, "Executing search for: " + mSearchQuery + ", " + mCatalogItemType);

        this.mRunningTask.execute();
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        // Reopens the search box prefilled with the current query. The query is not selected, no
        // app data is passed and global search is not used.
        startSearch(mSearchQuery, false, appData, false);
        return true;
    }

    @Override
    protected String getEmptyMessage() {
        // Album and track searches get their own empty messages; every other type falls back to
        // the inherited message.
        return this.mCatalogItemType == ContentItemType.ALBUM ? this.getResources().getString(R.string.empty_list_message_album) :

            this.mCatalogItemType == ContentItemType.TRACK ? this.getResources().getString(R.string.empty_list_message_track) :

                super.getEmptyMessage();
    }
}
