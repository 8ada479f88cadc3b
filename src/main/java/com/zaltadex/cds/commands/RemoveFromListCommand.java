/*
 * Deletes one download record from the downloads manager's database, then refreshes the list's
 * pending-download adapter so the view reflects the removal.
 */
package com.zaltadex.cds.commands;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.DownloadTabActivity;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.lists.DownloadList;

public class RemoveFromListCommand implements Runnable {
	
	LwmMusicStoreApp app;
	DownloadList downloadList;
	DownloadRecord downloadRecord;

	public RemoveFromListCommand(LwmMusicStoreApp app, DownloadList downloadList, DownloadRecord downloadRecord) {
		this.app = app;
		this.downloadList = downloadList;
		this.downloadRecord = downloadRecord;
	}

	@Override
	public void run() {
		this.app
			.getDownloadsManager()
			.deleteRecordInDB(downloadRecord);
		
		// Only the pending-download adapter is notified; other adapters of the list are not
		// refreshed here.
		downloadList
			.getAdapter(DownloadTabActivity.DownloadListType.DOWNLOAD_PENDING)
			.notifyDataSetChanged();
	}
}
