/*
 * Lists the ringtones of one artist, chosen by the long "artist_id" extra of the launching intent.
 * setUpExtras reads and logs that id, and finishes the activity when the intent or its extras are
 * null. setUpData turns the id into an Artist through the music database adapter before it calls
 * the superclass. getRingtonesToList then asks the ringtone DAO for that artist's tones, so
 * mArtist must be set before the list is requested.
 */
package com.zaltadex.cds.activities.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Ringtone;

import java.util.List;

public class RingtonesByArtistListActivity extends AbstractRingtonesListActivity {

    private static final String sTag = LogHelper.getLogTag(RingtonesByArtistListActivity.class);

    private TextView mContentBarText;

    /**
     * Stays 0 when the extra is absent or not a long, because Bundle.getLong falls back to 0.
     */
    private long mArtistId;

    /**
     * Resolved from mArtistId in setUpData and read by getRingtonesToList; it is null until
     * setUpData has run.
     */
    private Artist mArtist;

    @Override
    protected List<Ringtone> getRingtonesToList() {
        List<Ringtone> tonesList = getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO().fetchListForArtist(mArtist, true);
        // The size is logged so that an artist with no stored tones shows up as "Tones found: 0".
        Log.d(sTag, "Tones found: " + tonesList.size());
        return tonesList;
    }

    /* (non-Javadoc)
     * @see com.zaltadex.cds.activities.AbstractActivity#getLayout()
     */
    @Override
    protected Integer getLayout() {
        return R.layout.ringtone_by_artist_page;
    }

    // ================================================================================================================
    // ------------------------------------------------ SETUP AND DATA ------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.zaltadex.cds.activities.AbstractActivity#setUpExtras(android.content.Intent)
     */
    @Override
    protected void setUpExtras(Intent intent) {
        super.setUpExtras(intent);

        // If argument missing/invalid, we cannot continue.
        // TODO show an error for argument missing/invalid.
        if (intent == null) {
            // finish() does not end this method, which is why the extras are read only in the else
            // branch.
            finish();
        } else {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                finish();
            } else {
                // Logged before reading so that a missing or wrongly typed id can be seen in the
                // log.
                showExtraInfo(extras, "artist_id");

                mArtistId = extras.getLong("artist_id");
            }
        }
    }

    /**
     * Writes the key, the value and its runtime type to the debug log; for example, a long extra
     * of 42 gives "artist_id:42 (Long)", and a missing key gives "artist_id:null".
     */
    protected void showExtraInfo(Bundle extras, String key) {
        Object object = extras.get(key);
        if (object == null) {
            Log.d(sTag, key + ":null");
        } else {
            Log.d(sTag, String.format("%s:%s (%s)", key, object.toString(), object.getClass().getSimpleName()));
        }
    }

    /* (non-Javadoc)
     * @see com.zaltadex.cds.activities.AbstractActivity#setUpViews()
     */
    @Override
    protected void setUpViews() {
        super.setUpViews();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaltadex.cds.activities.AbstractActivity#setUpData()
     */
    @Override
    protected void setUpData() {
        // The artist is looked up before super.setUpData() so that getRingtonesToList finds
        // mArtist set if the superclass asks for the list during that call.
        mArtist = getLwmApplication().getMusicDatabaseAdapter().getArtist(mArtistId);
        super.setUpData();
    }

}
