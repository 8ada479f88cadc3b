/*
 * Builds a credentialed PUT that sends a song's options as a JSON body to ringback/subs/songs/<id>
 * and yields a Song. The nested builder collects the song id and options, validate rejects a
 * missing value for either, and construct copies both into the request. The base request class
 * then asks this class for its URL, scheme, method and body.
 */
package com.zaltadex.store.storefront.client.rbt;

import com.google.gson.Gson;
import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.rbt.SongOptions;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.entity.ContentType;
import com.onmobile.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class UpdateSongOptionsRequest extends
		AbstractCredentialedRequest<Song, UpdateSongOptionsRequest> {

	private long mSongID;
	private SongOptions mSongOptions;

	protected UpdateSongOptionsRequest(UnsubscribeRequestBuilder builder) {

		super(builder);
		this.mSongID = builder.mSongID;
		this.mSongOptions = builder.mSongOptions;
	}

	@Override
	protected URLBuilder getURL() {
		URLBuilder url = super.getURL();
		url.appendPathElements(new String[] { "ringback", "subs", "songs" });
		// The id goes last, so song 42 gives a path ending in ringback/subs/songs/42.
		url.appendPathElement(Long.toString(this.mSongID), false);

		return url;
	}

	public static UnsubscribeRequestBuilder newRequest() {

		return new UnsubscribeRequestBuilder();
	}

	public static class UnsubscribeRequestBuilder
			extends
			AbstractCredentialedRequest.AbstractCredentialedRequestBuilder<Song, UpdateSongOptionsRequest, UnsubscribeRequestBuilder> {

		/**
		 * -1 marks an unset id, so validate treats song(-1) the same as no id at all.
		 */
		private long mSongID = -1;
		private SongOptions mSongOptions;

		public UnsubscribeRequestBuilder() {

		}

		public UnsubscribeRequestBuilder song(Song song) {

			// Only the id is kept, so later changes to the Song object do not affect this builder.
			this.mSongID = song.getId();
			return this;
		}

		public UnsubscribeRequestBuilder song(long songID) {

			this.mSongID = songID;
			return this;
		}

		public UnsubscribeRequestBuilder updatedOptions(SongOptions songOptions) {

			mSongOptions = songOptions;
			return this;
		}

		@Override
		protected UnsubscribeRequestBuilder self() {

			return this;
		}

		@Override
		protected UpdateSongOptionsRequest construct() {

			return new UpdateSongOptionsRequest(this);
		}

		@Override
		public UpdateSongOptionsRequest build() {

			return super.build();
		}

		@Override
		public void validate() {

			super.validate();

			// Options are checked before the id, so a builder missing both reports the missing
			// SongOptions.
			if (this.mSongOptions == null) {
				throw new IllegalStateException(
						"A SongOptions object must be provided.");
			}

			if (this.mSongID == -1) {
				throw new IllegalStateException("A song ID must be provided.");
			}
		}
	}

	@Override
	protected HTTPScheme getHTTPScheme() {

		return this.getConfig().getGeneralHTTPScheme();
	}

	@Override
	protected HTTPMethod getHTTPMethod() {

		return HTTPMethod.PUT;
	}

	@Override
	protected HttpEntity getEntity() {

		// The body is the options object alone, serialized with the shared Gson and not the whole
		// Song; the id travels only in the URL.
		Gson gson = GsonFactory.getGson();

		StringEntity entity = null;

		try {
			entity = new StringEntity(gson.toJson(this.mSongOptions),
					ContentType.APPLICATION_JSON);

		} catch (NoSuchMethodError nsme) {
			// Older HTTP libraries lack the ContentType constructor
			try {
				// This sends the same JSON body, with the charset given by name instead of through
				// a ContentType.
				entity = new StringEntity(gson.toJson(this.mSongOptions),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException("UTF-8 is not a valid encoding.");
			}

		}

		return entity;
	}

}
