/*
 * Opens artist, album or playlist screens from a Context; artists by Integer id, albums by title,
 * playlists by Long id.
 */
package com.zaltadex.android.player;

import android.content.Context;

public interface ILwmPlayerNavigator {

	void navigateToArtistDetailActivity(Context context, Integer artistId);

	void navigateToAlbumDetailActivity(Context context, String title);

	void navigateToPlaylistActivity(Context context, Long playlistId);

}
