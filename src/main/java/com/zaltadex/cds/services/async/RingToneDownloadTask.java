package com.zaltadex.cds.services.async;

import android.net.Uri;

import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.backwardscompatibility.EnvironmentWrapper;
import com.zaltadex.cds.catalog.CatalogToDBTranslator;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.database.RingtoneDao;
import com.zaltadex.database.dto.Ringtone;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Downloads a ring tone into the public ringtones directory, registers it with the media store as
 * a ringtone (not music) and stores it in the player's database. The record's media URI is kept as
 * "&lt;media store URI&gt;#&lt;file path&gt;", which a redownload uses to remove the old entry.
 */
public class RingToneDownloadTask extends DownloadTask {

	public RingToneDownloadTask(DownloadTaskResponder responder, DownloadRecord record, LwmMusicStoreApp application) {
		super(responder, record, application);
	}

	@Override
	protected File getDownloadDirectory() {
		return getRingTonesDirectory();
	}

	/** Also where PurchaseDownloadTask puts a ring tone's redownload, which is queued as a track. */
	static File getRingTonesDirectory() {
		return EnvironmentWrapper.getExternalStoragePublicDirectory(EnvironmentWrapper.DIRECTORY_RINGTONES);
	}

	@Override
	protected void doPostDownloadActions(HttpClient httpClient, Map<String, String> credentials)
			throws ClientProtocolException, IOException {
		saveRingtone(this);
	}

	/** Saves the ring tone of a finished task whose record holds its RingToneDTO, a ring tone's redownload too. */
	static void saveRingtone(DownloadTask task) {
		File mediaFile = task.getFile();
		Ringtone ringtone = CatalogToDBTranslator.translateRingtone((RingToneDTO) task.getRecord().getContentDTO(), mediaFile);

		// A null URI is left for start-up to register again.
		Uri mediaUri = task.getApplication().insertRingtoneIntoMediaStore(ringtone);
		if (mediaUri != null) {
			ringtone.setAndroidMediaURI(mediaUri);
			task.getRecord().mMediaAndPathUri = mediaUri + "#" + mediaFile.getAbsolutePath();
		}

		// a redownloaded ring tone replaces its stored row
		RingtoneDao ringtoneDao = task.getApplication().getMusicDatabaseAdapter().getRingtoneDAO();
		if (ringtoneDao.fetchRingtoneBySourceAndID(ringtone.getSource(), ringtone.getSourceId()) != null) {
			ringtoneDao.updateRingtoneBySourceAndId(ringtone);
		} else {
			task.getApplication().getMusicDatabaseMediator().storeRingtone(ringtone);
		}
	}

}
