package com.zaltadex.cds.activities;

import android.widget.TextView;

import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity.RequiresStore;

public class ChartListPageActivity extends ChartListActivity implements RequiresStore {

    @Override
    protected void setUpViews() {
        super.setUpViews();
    }

    @Override
    protected Integer getLayout() {
        return R.layout.chart_content_page;
    }
    

    /**
     * Sets the chart title given the <code>title</code> string specified
     * @param title
     */
    protected void setChartTitle(String title) {
        TextView textChartTitle = (TextView)findViewById(R.id.text_chart_title);
        textChartTitle.setText(title);
    }

    /**
     * Overrides to provide another chart-specific response listener
     * @param listener
     * @return the listener, never <code>null</code>
     */
    @Override
    protected ChartResponseListener getChartResponseListener(ListUpdateListener listener) {
        return new ChartResponseListener(listener);
    }



    /**
     * Concrete implementation of the chart response listener
     */
    protected class ChartResponseListener extends ChartListActivity.ChartResponseListener {

        /**
         * Default constructor
         * @param listUpdateListener
         */
        protected ChartResponseListener(ListUpdateListener listUpdateListener) {
            super(listUpdateListener);
        }

        @Override
        public void onSuccess(ChartDTO result) {
            super.onSuccess(result);
            if(result.getDescription()==null){
            	setChartTitle(result.getChartName());
            }else{
            	setChartTitle(result.getDescription());
            }
        }
    }

}
