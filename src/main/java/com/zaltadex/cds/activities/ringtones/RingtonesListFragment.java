/*
 * Lists every ringtone that the ringtone DAO's fetchList returns, through the shared ringtone list
 * fragment.
 */
package com.zaltadex.cds.activities.ringtones;

import com.zaltadex.database.dto.Ringtone;

import java.util.List;

public class RingtonesListFragment extends AbstractRingtonesListFragment {

    @Override
    protected List<Ringtone> getRingtonesToList() {
        return getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO().fetchList();
    }

}
