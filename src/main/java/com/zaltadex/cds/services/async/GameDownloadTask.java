/*
 * Uses the DownloadTask download flow unchanged and only chooses the target directory. A new File
 * for the downloads path from Constants is built on each call.
 */
package com.zaltadex.cds.services.async;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.helpers.Constants;

import java.io.File;

/**
 * Downloads a game's package (.apk) into the application's downloads directory.
 */
public class GameDownloadTask extends DownloadTask {

	public GameDownloadTask(DownloadTaskResponder responder, DownloadRecord record, LwmMusicStoreApp application) {
		super(responder, record, application);
	}

	@Override
	protected File getDownloadDirectory() {
		return new File(Constants.getDownloadsPath());
	}

}
