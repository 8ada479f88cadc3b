/*
 * Stops one download by record id, delegating entirely to the download list's stopDownload.
 */
package com.zaltadex.cds.commands;

import com.zaltadex.cds.lists.DownloadList;

public class StopDownloadCommand implements Runnable {

	DownloadList downloadList;
	Integer recordId;

	public StopDownloadCommand(DownloadList downloadList, Integer recordId) {
		this.downloadList = downloadList;
		this.recordId = recordId;
	}

	@Override
	public void run() {
		this.downloadList.stopDownload(recordId);
	}
}
