/*
 * Handles an incoming deep-link URI with an empty layout and routes it to a destination screen.
 * handleIntent tests the URI string against a sequence of patterns, and the first match decides
 * the route. Detail, artist and chart links start a screen with the id as an extra. Download links
 * ("/dl?") first fetch the content from the catalog; their listeners then build a no-fee purchase
 * record from the "pid" and "cid" query parameters, start the download and open the download tab.
 * Store page links set the app content mode before opening the home tabs.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaltadex.catalog.client2.GetAlbumRequest;
import com.zaltadex.catalog.client2.GetBundleRequest;
import com.zaltadex.catalog.client2.GetRingToneRequest;
import com.zaltadex.catalog.client2.GetTrackRequest;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.homescreens.StackOfBannersHomeScreen;
import com.zaltadex.cds.activities.ringback.MyRingbackTabActivity;
import com.zaltadex.cds.activities.ringback.RBTDetailActivity;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.data.PurchaseRecord;

import java.util.List;

public class DeeplinkActivity extends AbstractActivity {

	static public String root = "//store.example/beta/music/deeplink/";

	@Override
	public Integer getLayout() {
		return R.layout.empty;
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		Intent intent = this.getIntent();
		handleIntent(intent.getData());
	}

	private void handleIntent(Uri data) {
		String uri = data.toString();
		// String.matches must match the whole URI. The download patterns come before the plain
		// track, album, realtone and bundle patterns because those broader patterns would also
		// match a URI like ".../track/12:34/dl?pid=1".
		if (uri.matches(".*/track/[0-9]+:[0-9]+/dl\\?.*")) {
			handleTrackDownload(data);
		} else if (uri.matches(".*/album/[0-9]+:[0-9]+/dl\\?.*")) {
			handleAlbumDownload(data);
		} else if (uri.matches(".*/realtone/[0-9]+:[0-9]+/dl\\?.*")) {
			handleRingtoneDownload(data);
		} else if (uri.matches(".*/bundle/[0-9]+:[0-9]+:[0-9]+/dl\\?.*")) {
			handleBundleDownload(data);
		} else if (uri.matches(".*/bundle/[0-9]+:[0-9]+/dl\\?.*")) {
			handleBundleDownload(data);
		} else if (uri.matches(".*/artist/[0-9]+/[a-zA-Z]+\\?.*")){
			List<String> segs = data.getPathSegments();
			// For a path ending ".../artist/42/albums", the second-to-last segment gives id "42"
			// and the last gives type "albums".
			String id = segs.get(segs.size() - 2);
			String type = segs.get(segs.size() - 1);
			handleArtist(id,type);
			
		} else if (uri.matches(".*/artist/[0-9]+/[a-zA-Z]+.*")){
			List<String> segs = data.getPathSegments();
			String id = segs.get(segs.size() - 2);
			String type = segs.get(segs.size()-1);
			handleArtist(id,type);
		} else if (uri.matches(".*/artist/[0-9]+\\?.*")){
			// The query is not part of the path, so ".../artist/42?x=1" yields "42".
			String id = data.getLastPathSegment();
			handleArtist(id);
		}  else if (uri.matches(".*/track/[0-9]+.*")) {
			String id = data.getLastPathSegment();
			handleTrack(id);
		} else if (uri.matches(".*/ringback/[0-9]+.*")) {
			String id = data.getLastPathSegment();
			handleRbt(id);
		} else if (uri.matches(".*/realtone/[0-9]+.*")) {
			String id = data.getLastPathSegment();
			handleRealtone(id);
		} else if (uri.matches(".*/bundle/[0-9]+.*")) {
			String id = data.getLastPathSegment();
			handleBundle(id);
		} else if (uri.matches(".*/album/[0-9]+.*")) {
			String id = data.getLastPathSegment();
			handleAlbum(id);
		} else if (uri.matches(".*/chart/[0-9]+.*")) {
			String id = data.getLastPathSegment();
			handleChart(id);
		} else if (uri.matches(".*/page/home.*")) {
			Intent i = new Intent(this, StackOfBannersHomeScreen.class);
			this.startActivity(i);
		} else if (uri.matches(".*/page/store/music.*")) {
			// The content mode is set before HomeTabActivity starts, so that screen opens in the
			// chosen mode.
			getLwmApplication().getAppMode().setContentMode(LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC);
			Intent i = new Intent(this, HomeTabActivity.class);
			this.startActivity(i);
		} else if (uri.matches(".*/page/store/realtone.*")) {
			getLwmApplication().getAppMode().setContentMode(LwmMusicStoreApp.AppMode.ContentMode.RING_TONES);
			Intent i = new Intent(this, HomeTabActivity.class);
			this.startActivity(i);
		} else if (uri.matches(".*/page/store/ringback.*")) {
			getLwmApplication().getAppMode().setContentMode(LwmMusicStoreApp.AppMode.ContentMode.RINGBACK_TONES);
			Intent i = new Intent(this, HomeTabActivity.class);
			this.startActivity(i);
		} else if (uri.matches(".*/page/library/ringback.*")) {
			Intent i = new Intent(this, MyRingbackTabActivity.class);
			this.startActivity(i);
		} else {
			Intent i = new Intent(this, HomeScreenActivity.class);
			this.startActivity(i);
		}
	}
	private void handleArtist(String id){
		Intent i = new Intent(this, ArtistTabActivity.class);
		// The regex only lets digits through here, but a digit string too long for a long makes
		// parseLong throw NumberFormatException.
		i.putExtra("artist_id", Long.parseLong(id));
		// With CLEAR_TOP, if an ArtistTabActivity is already in the task, the activities above it
		// are closed instead of stacking another copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}
	private void handleArtist(String id,String action){
		Intent i = new Intent(this, ArtistTabActivity.class);
		i.putExtra("artist_id", Long.parseLong(id));
		// The path word (for example "albums") is passed under "item_id".
		i.putExtra("item_id", action);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}
	private void handleTrack(String id) {
		Intent i = new Intent(this, TrackDetailActivity.class);
		// Track, realtone and ringback detail screens all take their id under "track_id".
		i.putExtra("track_id", id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}

	private void handleRealtone(String id) {
		Intent i = new Intent(this, RingtoneDetailActivity.class);
		i.putExtra("track_id", id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}
	
	private void handleRbt(String id) {
		Intent i = new Intent(this, RBTDetailActivity.class);
		i.putExtra("track_id", id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}

	private void handleBundle(String id) {
		Intent i = new Intent(this, BundleDetailActivity.class);
		// The bundle detail screen takes its id under "item_id", unlike the other detail screens.
		i.putExtra("item_id", id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}

	private void handleAlbum(String id) {
		Intent i = new Intent(this, AlbumDetailActivity.class);
		i.putExtra("album_id", id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}

	private void handleChart(String id) {
		Intent i = new Intent(this, ChartListPageActivity.class);
		i.putExtra("chart_id", id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}

	private void handleTrackDownload(Uri uri) {

		List<String> segs = uri.getPathSegments();
		// For ".../track/12:34/dl?pid=7", the segments end [..., "track", "12:34", "dl"], so size
		// - 2 selects "12:34" as the item id.
		String contentId = segs.get(segs.size() - 2);

		// The listener is built before the request so it captures this URI's "pid" and "cid"
		// values.
		CatalogResponseListener<ContentDTO> listener = getListener(uri);

		final GetTrackRequest request = GetTrackRequest.request()
				.config(Configuration.getCatalogConfig())
				.language(getLanguage()).itemID(contentId).build();

		// The download only starts in the listener's onSuccess, after the catalog returns the
		// track.
		runTask(new CatalogRequestTask<>(request, listener));

	}

	private void handleAlbumDownload(Uri uri) {

		List<String> segs = uri.getPathSegments();
		String contentId = segs.get(segs.size() - 2);

		CatalogResponseListener<ContentDTO> listener = getListener(uri);

		final GetAlbumRequest request = GetAlbumRequest.request()
				.config(Configuration.getCatalogConfig())
				.language(getLanguage()).itemID(contentId).build();

		runTask(new CatalogRequestTask<>(request, listener));

	}

	private void handleRingtoneDownload(Uri uri) {
		List<String> segs = uri.getPathSegments();
		String contentId = segs.get(segs.size() - 2);

		CatalogResponseListener<ContentDTO> listener = getListener(uri);

		final GetRingToneRequest request = GetRingToneRequest.request()
				.config(Configuration.getCatalogConfig())
				.language(getLanguage()).itemID(contentId).build();

		runTask(new CatalogRequestTask<>(request, listener));

	}

	private void handleBundleDownload(Uri uri) {

		List<String> segs = uri.getPathSegments();
		String contentId = segs.get(segs.size() - 2);

		CatalogResponseListener<ContentDTO> listener = getBundleListener(uri);

		final GetBundleRequest request = GetBundleRequest.request()
				.config(Configuration.getCatalogConfig())
				.language(getLanguage()).contentID(contentId).build();

		runTask(new CatalogRequestTask<>(request, listener));
	}

	private CatalogResponseListener<ContentDTO> getListener(final Uri uri) {

		// Either query parameter is null if it is absent from the URI; the values are passed on to
		// the records as they are.
		final String purchaseId = uri.getQueryParameter("pid");
		final String encodingId = uri.getQueryParameter("cid");

		CatalogResponseListener<ContentDTO> listener = new SimpleCatalogResponseListener<ContentDTO>() {
			@Override
			public void onSuccess(ContentDTO dto) {
				// The purchase is recorded as FeeState.NO_FEE, and the encoding id is used both in
				// the purchase record and in the download record.
				PurchaseRecord pr = new PurchaseRecord(dto, purchaseId,
						encodingId, FeeState.NO_FEE);

				// The download record is stamped with the current time in milliseconds.
				DownloadRecord record = new DownloadRecord(
						System.currentTimeMillis(), pr, encodingId);

				initiateDownload(record);

				// The download tab opens only after initiateDownload has been called.
				Intent i = new Intent(DeeplinkActivity.this,
						DownloadTabActivity.class);
				startActivity(i);

			}
		};
		return listener;
	}

	/**
	 * Builds the listener for bundle downloads; its success handling is the same as getListener's.
	 */
	private CatalogResponseListener<ContentDTO> getBundleListener(final Uri uri) {

		final String purchaseId = uri.getQueryParameter("pid");
		final String encodingId = uri.getQueryParameter("cid");

		CatalogResponseListener<ContentDTO> listener = new SimpleCatalogResponseListener<ContentDTO>() {
			@Override
			public void onSuccess(ContentDTO dto) {
				PurchaseRecord pr = new PurchaseRecord(dto, purchaseId,
						encodingId, FeeState.NO_FEE);

				DownloadRecord record = new DownloadRecord(
						System.currentTimeMillis(), pr, encodingId);

				initiateDownload(record);

				Intent i = new Intent(DeeplinkActivity.this,
						DownloadTabActivity.class);
				startActivity(i);

			}
		};
		return listener;
	}

}
