package com.zaltadex.cds.services.async;

import com.zaltadex.catalog.client2.GetContentRequest;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.rest.util.CdsJsonRingtoneIdDeserializer;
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
 * library; a ring tone's redownload goes where RingToneDownloadTask puts ring tones.
 */
public class PurchaseDownloadTask extends DownloadTask {

	public PurchaseDownloadTask(DownloadTaskResponder responder, DownloadRecord record, LwmMusicStoreApp application) {
		super(responder, record, application);
	}

	@Override
	protected File getDownloadDirectory() {
		return isRingToneRedownload() ? RingToneDownloadTask.getRingTonesDirectory() : new File(Constants.MEDIA_PATH);
	}

	/** A redownload is queued as a track whatever was bought; a ring tone's item id tells it apart. */
	private boolean isRingToneRedownload() {
		return getRecord().isRedownload()
				&& getRecord().getContentItem().getItemID().startsWith(CdsJsonRingtoneIdDeserializer.PREFIX_RINGTONE_ID);
	}

	@Override
	protected void doPostDownloadActions(HttpClient httpClient, Map<String, String> credentials)
			throws ClientProtocolException, IOException {
		if (getRecord().isRedownload()) {
			// a redownload's item holds only what the purchase history has: the rest is the catalog's
			getRecord().setContentDTO(GetContentRequest.request().config(Configuration.getCatalogConfig())
					.itemID(getRecord().getContentItem().getItemID())
					.type(isRingToneRedownload() ? ContentItemType.RING_TONE : ContentItemType.TRACK).build().execute());
		}
		if (isRingToneRedownload()) {
			RingToneDownloadTask.saveRingtone(this);
		} else {
			getApplication().getMusicDatabaseMediator().saveDownloadedTrackToPlayerDB(getRecord(), getFile().getAbsolutePath());
		}
	}

}
