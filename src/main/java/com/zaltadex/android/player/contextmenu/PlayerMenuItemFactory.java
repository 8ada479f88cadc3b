/*
 * Builds the entries of the player's context menus. Each public method pairs a label and an icon
 * with a newly built command object that holds the target track, album, artist or playlist and the
 * collaborators that command needs. The only state is the Context given at construction, which
 * supplies Resources for every label and is also handed to most commands. The factory builds each
 * command but calls nothing on it. Methods that add to, rename or delete a user playlist return
 * null for GENERATED playlists, so callers must check each result before adding it to a menu.
 */
package com.zaltadex.android.player.contextmenu;

import android.content.Context;
import android.content.res.Resources;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.player.adapters.AlbumsAdapter;
import com.zaltadex.android.player.adapters.ArtistsAdapter;
import com.zaltadex.android.player.adapters.PlaylistsAdapter;
import com.zaltadex.android.player.adapters.SongsAdapter;
import com.zaltadex.android.player.contextmenu.commands.AddAlbumToNewPlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.AddAlbumToPlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.AddTrackToNewPlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.AddTrackToPlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.AttemptRedownloadCommand;
import com.zaltadex.android.player.contextmenu.commands.DeleteAlbumCommand;
import com.zaltadex.android.player.contextmenu.commands.DeleteArtistCommand;
import com.zaltadex.android.player.contextmenu.commands.DeletePlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.DeleteTrackCommand;
import com.zaltadex.android.player.contextmenu.commands.ListAddAlbumToPlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.ListAddTrackToPlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.MoreByArtistCommand;
import com.zaltadex.android.player.contextmenu.commands.PlayAlbumCommand;
import com.zaltadex.android.player.contextmenu.commands.PlayPlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.PlayTrackCommand;
import com.zaltadex.android.player.contextmenu.commands.RemoveTrackFromPlaylistCommand;
import com.zaltadex.android.player.contextmenu.commands.RenamePlaylistDialogCommand;
import com.zaltadex.android.player.contextmenu.commands.ShareAlbumCommand;
import com.zaltadex.android.player.contextmenu.commands.ShareAlbumFacebookCommand;
import com.zaltadex.android.player.contextmenu.commands.ShareArtistCommand;
import com.zaltadex.android.player.contextmenu.commands.ShareArtistFacebookCommand;
import com.zaltadex.android.player.contextmenu.commands.ShareTrackCommand;
import com.zaltadex.android.player.contextmenu.commands.ShareTrackFacebookCommand;
import com.zaltadex.android.player.contextmenu.commands.ShowAlbumInStoreCommand;
import com.zaltadex.android.player.contextmenu.commands.ViewAlbumCommand;
import com.zaltadex.android.player.contextmenu.commands.ViewPlaylistCommand;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;

/**
 * Creates {@link ContextMenuItem}s for the player's context menus.
 */
public class PlayerMenuItemFactory {
	/**
	 * Shared by every built item. It is read through getResources() for labels and passed directly
	 * into commands that show UI or start screens.
	 */
	private final Context mContext;
	
	/**
	 * The context is stored as given and no Resources are cached, so every item reads resources
	 * from this context at build time.
	 */
	public PlayerMenuItemFactory(Context context) {
		this.mContext = context;
	}
	
	/**
	 * The track and album overloads share a label and icon and differ only in the command class.
	 * Both pass the app and mediator through unchanged.
	 */
	public ContextMenuItem buildPlay(Track track, LwmMusicStoreApp app, PlayerServiceMediator playerServiceMediator) {
		return new ContextMenuItem(getResources(), R.string.cm_player_play,
				R.drawable.context_menu_icons_play, new PlayTrackCommand(track, app, playerServiceMediator));
	}
	
	public ContextMenuItem buildPlay(Album album, LwmMusicStoreApp app, PlayerServiceMediator playerServiceMediator) {
		return new ContextMenuItem(getResources(), R.string.cm_player_play,
				R.drawable.context_menu_icons_play, new PlayAlbumCommand(album, app, playerServiceMediator));
	}

	/**
	 * The list variants hand layoutId, the app and the factory's Context to the command unchanged.
	 * Unlike addToPlaylist below, these never return null.
	 */
	public ContextMenuItem listAddToPlaylist(Track track, LwmMusicStoreApp app, int layoutId) {
		return new ContextMenuItem(getResources(), R.string.cm_player_add_to_playlist,
				R.drawable.context_menu_icons_playlist, new ListAddTrackToPlaylistCommand(track, mContext, app, layoutId));
	}
	
	public ContextMenuItem listAddToPlaylist(Album album, LwmMusicStoreApp app, int layoutId) {
		return new ContextMenuItem(getResources(), R.string.cm_player_add_to_playlist,
				R.drawable.context_menu_icons_playlist, new ListAddAlbumToPlaylistCommand(album, mContext, app, layoutId));
	}
	
	/**
	 * The share builders give each command only the item and the factory's Context. The Facebook
	 * variants differ only in label, icon and command class.
	 */
	public ContextMenuItem shareTrack(Track track, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), R.string.cm_player_share,
				R.drawable.context_menu_icons_share, new ShareTrackCommand(track, mContext));
	}
	
	public ContextMenuItem shareTrackFacebook(Track track, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), R.string.cm_player_share_fb,
				R.drawable.context_menu_icons_fb, new ShareTrackFacebookCommand(track, mContext));
	}
	
	public ContextMenuItem shareAlbum(Album album, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), R.string.cm_player_share,
				R.drawable.context_menu_icons_share, new ShareAlbumCommand(album, mContext));
	}
	
	public ContextMenuItem shareAlbumFacebook(Album album, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), R.string.cm_player_share_fb,
				R.drawable.context_menu_icons_fb, new ShareAlbumFacebookCommand(album, mContext));
	}
	
	public ContextMenuItem shareArtist(Artist artist, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), R.string.cm_player_share,
				R.drawable.context_menu_icons_share, new ShareArtistCommand(artist, mContext));
	}
	
	public ContextMenuItem shareArtistFacebook(Artist artist, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), R.string.cm_player_share_fb,
				R.drawable.context_menu_icons_fb, new ShareArtistFacebookCommand(artist, mContext));
	}
	
	/**
	 * Unlike deleteTrack and deleteAlbum, this takes the adapter second and uses the
	 * artist-specific label. The command receives it right after the Context.
	 */
	public ContextMenuItem deleteArtist(Artist artist, ArtistsAdapter mAdapter, LwmMusicStoreApp app, PlayerServiceMediator playerServiceMediator) {
		return new ContextMenuItem(getResources(), R.string.cm_player_delete_artist,
				R.drawable.context_menu_icons_delete, new DeleteArtistCommand(artist, mContext, mAdapter, app, playerServiceMediator));
	}
	
	/**
	 * The adapter is passed last here and in deleteAlbum, and it goes to the command's constructor
	 * as its final argument.
	 */
	public ContextMenuItem deleteTrack(Track track, LwmMusicStoreApp app, PlayerServiceMediator playerServiceMediator, SongsAdapter listToRefresh) {
		return new ContextMenuItem(getResources(), R.string.cm_player_delete,
				R.drawable.context_menu_icons_delete, new DeleteTrackCommand(track, mContext, app, playerServiceMediator, listToRefresh));
	}
	
	public ContextMenuItem deleteAlbum(Album album, LwmMusicStoreApp app, PlayerServiceMediator playerServiceMediator, AlbumsAdapter listToRefresh) {
		return new ContextMenuItem(getResources(), R.string.cm_player_delete,
				R.drawable.context_menu_icons_delete, new DeleteAlbumCommand(album, mContext, app, playerServiceMediator, listToRefresh));
	}
	
	public ContextMenuItem seeMoreOfThisArtist(Artist artist, LwmMusicStoreApp app) {
		// Integer.parseInt throws NumberFormatException when the source id is null or not a
		// decimal int. The parsed int widens to long for the overload below.
		return seeMoreOfThisArtist(Integer.parseInt(artist.getSourceId()), artist.getName(), app);
	}
	
	public ContextMenuItem seeMoreOfThisArtist(long artistId, String artistName, LwmMusicStoreApp app) {
		// The resource text is used as a String.format pattern with artistName as its only
		// argument. For a pattern "More by %s" and a name "X", the label would be "More by X".
		CharSequence menuText = String.format(getResources().getText(R.string.cm_player_see_more_by_insert_artist).toString(), artistName);
		return new ContextMenuItem(getResources(), menuText,
				R.drawable.context_menu_icons_artist, new MoreByArtistCommand(artistId, mContext, app));
	}
	
	/**
	 * Unlike the named overload, this uses a fixed label without the artist's name. A null
	 * artistId throws NullPointerException at longValue().
	 */
	@Deprecated
	public ContextMenuItem seeMoreOfThisArtist(Integer artistId, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_see_more_of_this_artist),
				R.drawable.context_menu_icons_artist, new MoreByArtistCommand(Long.valueOf(artistId.longValue()), mContext, app));
	}
	
	/**
	 * albumID goes to the command as a String, unparsed. The only difference from showAlbumInStore
	 * is the label and the command class.
	 */
	public ContextMenuItem viewAlbum(String albumID, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_see_rest_of_album),
				R.drawable.context_menu_icons_album, new ViewAlbumCommand(albumID, mContext, app));
	}
	
	public ContextMenuItem showAlbumInStore(String albumID, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_see_album_in_store),
				R.drawable.context_menu_icons_album, new ShowAlbumInStoreCommand(albumID, mContext, app));
	}
	
	/**
	 * A fixed playlist id of 1 is passed rather than one taken from the app, under the play-queue
	 * label.
	 */
	public ContextMenuItem showPlayQueue(LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.playlists_playqueue),
				R.drawable.context_menu_icons_queue, new ViewPlaylistCommand(Long.valueOf(1L), mContext, app));
	}

	/**
	 * Same command class as showPlayQueue, but the id comes from the caller and the label differs.
	 */
	private ContextMenuItem viewPlaylist(Long playlistId, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_view_quick_list),
				R.drawable.context_menu_icons_queue, new ViewPlaylistCommand(playlistId, mContext, app));
	}

	public ContextMenuItem addToPlaylist(Track track, PlayerPlaylist playlist) {
		// Generated playlists get no entry. Callers building a list of playlists must skip null
		// results.
		if (playlist.getPlaylist().getType() == Playlist.Type.GENERATED) return null;
		// The playlist's own name becomes the label, so each user playlist shows as its own menu
		// row.
		return new ContextMenuItem(getResources(), playlist.getName(),
				R.drawable.context_menu_icons_playlist, new AddTrackToPlaylistCommand(track, playlist));
	}
	
	/**
	 * Same null rule as the track overload, checked on the wrapped Playlist's type.
	 */
	public ContextMenuItem addToPlaylist(Album album, PlayerPlaylist playlist) {
		if (playlist.getPlaylist().getType() == Playlist.Type.GENERATED) return null;
		return new ContextMenuItem(getResources(), playlist.getName(),
				R.drawable.context_menu_icons_playlist, new AddAlbumToPlaylistCommand(album, playlist));
	}

	/**
	 * The new-playlist commands get the Context and app, but no PlayerPlaylist, unlike
	 * addToPlaylist.
	 */
	public ContextMenuItem addToNewPlaylist(Track track, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_add_to_new_playlist),
				R.drawable.context_menu_icons_create, new AddTrackToNewPlaylistCommand(track, mContext, app));
	}
	
	public ContextMenuItem addToNewPlaylist(Album album, LwmMusicStoreApp app) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_add_to_new_playlist),
				R.drawable.context_menu_icons_create, new AddAlbumToNewPlaylistCommand(album, mContext, app));
	}

	/**
	 * The command receives position before playlist and no Context. position is forwarded
	 * unchecked, so it must be valid for that playlist when the command runs.
	 */
	public ContextMenuItem removeTrackFromPlaylist(PlayerPlaylist playlist, int position, LwmMusicStoreApp app, PlayerServiceMediator playerServiceMediator, SongsAdapter listToRefresh) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_remove_from_playlist),
				R.drawable.context_menu_icons_delete, new RemoveTrackFromPlaylistCommand(position, playlist, app, playerServiceMediator, listToRefresh));
	}

	public ContextMenuItem buildRenamePlaylist(Playlist playlist, LwmMusicStoreApp app, PlaylistsAdapter mAdapter) {
		// Generated playlists cannot be renamed here, so null comes back and the caller must leave
		// the entry out.
		if (playlist.getType() == Playlist.Type.GENERATED) return null;
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_rename_playlist),
				R.drawable.context_menu_icons_rename, new RenamePlaylistDialogCommand(playlist, mContext, app, mAdapter));
	}
	
	public ContextMenuItem buildDeletePlaylist(Playlist playlist, LwmMusicStoreApp app, PlaylistsAdapter mAdapter) {
		// Same null rule as rename. Only non-generated playlists get a delete entry.
		if (playlist.getType() == Playlist.Type.GENERATED) return null;
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_delete_playlist),
				R.drawable.context_menu_icons_delete, new DeletePlaylistCommand(playlist, mContext, app, mAdapter));
	}

	/**
	 * Not guarded by type, so generated playlists can still be played.
	 */
	public ContextMenuItem buildPlayPlaylist(Playlist playlist, LwmMusicStoreApp app, PlayerServiceMediator playerServiceMediator) {
		return new ContextMenuItem(getResources(), getResources().getText(R.string.cm_player_play),
				R.drawable.context_menu_icons_play, new PlayPlaylistCommand(playlist, mContext, app, playerServiceMediator));
	}
	
	public ContextMenuItem addToPlayqueue(Album album, LwmMusicStoreApp app) {
		// The play queue is fetched when the item is built, so the command is bound to that
		// PlayerPlaylist instance rather than looking it up again later.
		PlayerPlaylist playlist = app.getLwmPlayer().getPlayqueue();
		return new ContextMenuItem(getResources(), R.string.cm_player_add_to_playqueue,
				R.drawable.context_menu_icons_queue, new AddAlbumToPlaylistCommand(album, playlist));
	}
	
	public ContextMenuItem addToPlayqueue(Track track, LwmMusicStoreApp app) {
		PlayerPlaylist playlist = app.getLwmPlayer().getPlayqueue();
		return new ContextMenuItem(getResources(), R.string.cm_player_add_to_playqueue,
				R.drawable.context_menu_icons_queue, new AddTrackToPlaylistCommand(track, playlist));
	}
	
	/**
	 * Takes only the track and passes no Context or app to its command.
	 */
	private ContextMenuItem attemptRedownload(Track track) {
		return new ContextMenuItem(getResources(), R.string.cm_player_add_to_playqueue,
				R.drawable.context_menu_icons_queue, new AttemptRedownloadCommand(track));
	}

	/**
	 * Resolved on every call rather than cached, so labels follow the context's current resources.
	 */
	private Resources getResources() {
		return mContext.getResources();
	}
	
}
