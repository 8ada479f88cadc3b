/*
 * Loads one page of a chart's items from the catalog for a list screen. init checks the "chart_id"
 * extra and either continues the parent's initialisation or posts a no-data message. getList
 * builds a GetChartRequest for the requested offset and runs it in a CatalogRequestTask. The task
 * reports to a ChartResponseListener, which passes the page or the error message back to the
 * ListUpdateListener. Subclasses can swap that listener through getChartResponseListener.
 */
package com.zaltadex.cds.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetChartRequest;
import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;

public class ChartListActivity extends AbstractListActivity {

    // Tag
    private static final String sTag = LogHelper.getLogTag(ChartListActivity.class);

    // Fields
    private String mChartId;

    @Override
    protected void init() {
        mChartId = mExtras.getString("chart_id");
        
        // A missing id and the id "0" are both treated as no chart. For example, chart_id "0"
        // shows the no_data message and never reaches the parent's init.
        if (mChartId != null && !"0".equals(mChartId)) {
        	super.init();
    	} else {
    		postErrorMessage(getResources().getString(R.string.no_data));
    	}
    }
    
    /**
     * Load the chart list
     * @param listener listener to receive response
     * @param extras intent extras bundle to init data
     * @param offset index of the first item to load
     */
    @Override
    protected void getList(ListUpdateListener listener, Bundle extras, int offset) {
        
        final CatalogResponseListener<ChartDTO> catListener;
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // The listener comes from an overridable factory, so a subclass can add its own handling
        // on success; ChartListPageActivity uses this to set the chart title.
        catListener = getChartResponseListener(listener);
        
        // The id is read again from the extras passed to this call, overwriting the field set in
        // init.
        mChartId = extras.getString("chart_id");
      
        // The chart id is sent as the group name. Each request asks for at most
        // Constants.PAGE_SIZE items, starting at the given offset.
        final GetChartRequest request = GetChartRequest.request()
                .config(Configuration.getCatalogConfig())
                .groupName(mChartId)
                .max(Constants.PAGE_SIZE)
                .offset(offset)
                .language(getLanguage())
                .build();
        
        // The task is kept in the inherited mRunningTask field before it starts.
        mRunningTask = new CatalogRequestTask<>(request, catListener);
        mRunningTask.execute();
        
    }
    
    /**
     * Override to provide another chart response listener 
     * @param listener
     * @return the response listener, never <code>null</code>
     */
    protected ChartResponseListener getChartResponseListener(ListUpdateListener listener) {
        return new ChartResponseListener(listener);
    }

    /**
     * Base response listener for chart data
     */
    protected class ChartResponseListener extends SimpleCatalogResponseListener<ChartDTO> {
        
        // Listener
        private final ListUpdateListener mListener;
        
        /**
         * Default constructor
         * @param listener
         */
        protected ChartResponseListener(ListUpdateListener listener) {
            mListener = listener;
        }
        
        @Override
        public void onSuccess(ChartDTO result) {
            // The list receives the total count and the offset along with the items, so it can
            // place this page within the whole chart.
            mListener.updateList(result.getItems(), result.getTotalItemCount(), result.getOffset());
        }

        @Override
        public void onException(Class<?> caller, Exception e) {
            // The parent handler runs first; then the exception message, which may be null, is
            // passed to the list.
            super.onException(caller, e);
            mListener.handleError(e.getMessage());
        }
    }

}
