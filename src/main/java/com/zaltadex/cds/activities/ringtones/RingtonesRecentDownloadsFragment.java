/*
 * Lists the most recent ringtones from the ringtone DAO, at most as many as
 * Configuration.getRecentDownloadListSize() allows.
 */
package com.zaltadex.cds.activities.ringtones;

import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.database.dto.Ringtone;

import java.util.List;

public class RingtonesRecentDownloadsFragment extends AbstractRingtonesListFragment {

    @Override
    protected List<Ringtone> getRingtonesToList() {
        return getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO().fetchMostRecent(Configuration.getRecentDownloadListSize());
    }

}
