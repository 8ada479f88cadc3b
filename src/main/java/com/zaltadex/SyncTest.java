/*
 * Holds a database adapter and a blank track for a sync check whose run method currently does
 * nothing.
 */
package com.zaltadex;

import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.dto.Track;

public class SyncTest {

	public static final String tag = SyncTest.class.getName();
	
	private final Track mTrack = new Track();
	private final LwmDatabaseAdapter mAdapter;
	
	public SyncTest(LwmDatabaseAdapter adapter) {
		mAdapter = adapter;
	}
	
	public void runSyncTest()
	{
		
	}
	
}
