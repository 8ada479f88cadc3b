package com.zaltadex.cds.services.async;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.store.storefront.client.media.MediaClient;
import com.onmobile.apache.http.Header;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Downloads a rented track through the storefront's rental request. The media comes encrypted
 * (content type audio/koz, stored as a .koz file) into the DRM directory, which start-up keeps
 * hidden from the media scanner. The track's key comes with the rental response in the
 * {@value #DRM_KEY_HEADER} header; it is kept on the record and stored with the track, so that
 * the player can decrypt the file while the rental subscription is valid.
 */
public class RentalDownloadTask extends DownloadTask {

	/**
	 * Response header of the rental request carrying the key the .koz file is encrypted with.
	 */
	public static final String DRM_KEY_HEADER = "X-Content-Key";

	public RentalDownloadTask(DownloadTaskResponder responder, DownloadRecord record, LwmMusicStoreApp application) {
		super(responder, record, application);
	}

	@Override
	protected File getDownloadDirectory() {
		return new File(Constants.DRM_MEDIA_PATH);
	}

	@Override
	protected HttpResponse getDownloadResponse(HttpClient httpClient, Map<String, String> credentials)
			throws ClientProtocolException, IOException {
		MediaClient media = new MediaClient(Configuration.getStorefrontConfig());
		HttpResponse response = media.requestRental(getRecord().getContentItem().getItemID(), credentials);
		Header key = response.getFirstHeader(DRM_KEY_HEADER);
		getRecord().setDRMKey(key != null ? key.getValue() : null);
		return response;
	}

	@Override
	protected void doPostDownloadActions(HttpClient httpClient, Map<String, String> credentials)
			throws ClientProtocolException, IOException {
		// the record is a RENTAL one, so its DRM key is stored with the track
		getApplication().getMusicDatabaseMediator().saveDownloadedTrackToPlayerDB(getRecord(), getFile().getAbsolutePath());
	}

}
