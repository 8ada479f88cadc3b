package com.zaltadex.cds.services.async;

import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.helpers.Constants;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Downloads a purchased track into the public music directory and adds it to the player's
 * library.
 */
public class PurchaseDownloadTask extends DownloadTask {

	public PurchaseDownloadTask(DownloadTaskResponder responder, DownloadRecord record, LwmMusicStoreApp application) {
		super(responder, record, application);
	}

	@Override
	protected File getDownloadDirectory() {
		return new File(Constants.MEDIA_PATH);
	}

	@Override
	protected void doPostDownloadActions(HttpClient httpClient, Map<String, String> credentials)
			throws ClientProtocolException, IOException {
		if (getRecord().isRedownload()) {
			// a redownload's track holds only what the purchase history has: the rest is the catalog's
			getRecord().setContentDTO(GetTrackRequest.request().config(Configuration.getCatalogConfig())
					.itemID(getRecord().getContentItem().getItemID()).build().execute());
		}
		getApplication().getMusicDatabaseMediator().saveDownloadedTrackToPlayerDB(getRecord(), getFile().getAbsolutePath());
	}

}
