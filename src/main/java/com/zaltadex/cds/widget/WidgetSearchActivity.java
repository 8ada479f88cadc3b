/*
 * Opens the system search UI as soon as the activity resumes and finishes itself once that search
 * ends. Finishing is triggered when the search is dismissed or cancelled, and whenever the
 * activity pauses, so it does not stay behind the search it launched.
 */
package com.zaltadex.cds.widget;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;

import com.zaltadex.cds.R;

public class WidgetSearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_search);
        final Activity activity = this;
        // The listeners are registered on the SearchManager obtained from the application context,
        // and they capture this activity so they finish it.
        SearchManager searchManager = (SearchManager)getApplicationContext().
                getSystemService(Context.SEARCH_SERVICE);
        searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.finish();
            }
        });
        searchManager.setOnCancelListener(new SearchManager.OnCancelListener() {
            @Override
            public void onCancel() {
                activity.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting search from onResume raises the search UI each time the activity comes to the
        // foreground.
        onSearchRequested();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
