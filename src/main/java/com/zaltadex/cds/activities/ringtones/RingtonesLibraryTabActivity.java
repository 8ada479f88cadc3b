/*
 * Builds the ringtone library screen as a set of fragment tabs. After the base setUpViews, it
 * registers four tabs, one for each fragment class: the overview, the artist list, the full
 * ringtone list and the recent downloads. It then gives the support action bar the ringtone colour
 * and title. displayView adds nothing.
 */
package com.zaltadex.cds.activities.ringtones;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractFragmentTabActivity;

public class RingtonesLibraryTabActivity extends AbstractFragmentTabActivity {

    private static final String sTag = LogHelper.getLogTag(RingtonesLibraryTabActivity.class);

    // ================================================================================================================
    // ---------------------------------------------------- UI CODE ----------------------------------------------------- 

    /* (non-Javadoc)
     * @see com.zaltadex.cds.activities.AbstractActivity#getLayout()
     */
    @Override
    protected Integer getLayout() {
        return R.layout.ringtone_library;
    }

    /* (non-Javadoc)
     * @see com.zaltadex.cds.activities.AbstractActivity#setUpViews()
     */
    @Override
    protected void setUpViews() {
        super.setUpViews();

        /**
         * Create the tabs.
         */
        Log.d(sTag, "Adding tabs.");

        // Each call passes a tag, a label and the fragment class that fills the tab; tag and label
        // use the same text here.
        setupTab("Overview", "Overview", RingtonesOverviewFragment.class);
        setupTab("Artists", "Artists", RingtonesArtistListFragment.class);
        setupTab("Songs", "Songs", RingtonesListFragment.class);
        setupTab("Recent", "Recent", RingtonesRecentDownloadsFragment.class);

        // The action bar is styled only after the base setup has run, with the colour read from
        // resources and the title turned on before it is set.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_ringtones)));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.action_bar_my_ringtones);
    }

    /**
     * Left empty: the tabs and action bar set up in setUpViews are all this screen shows.
     */
    @Override
    protected void displayView() {
    }

}
