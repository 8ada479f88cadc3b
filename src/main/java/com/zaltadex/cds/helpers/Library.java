/*
 * Keeps a map from content ID to ownership state and answers contains and getLibraryState from it.
 * Ringback tone entries come from a storefront request made with the user's credentials. Track,
 * album, playlist and ringtone entries come from the local music database. Each source fills its
 * own per-type map, and every change to any of them ends with refreshMasterList, which merges the
 * three into one combined map. Only the combined map is ever read, so a per-type change is
 * invisible to lookups until that rebuild runs.
 */
package com.zaltadex.cds.helpers;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.PurchasedRBTListAction;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.DownloadTabActivity;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.content.ContentItem;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Library {
	
	public enum LibraryState {
		//Item is not in user's library.
		NOT_OWNED,
		//Items is in user's library. Item is fully available, i.e. no current recovery process.
		AVAILABLE, 
		//Item is in user's library but is incomplete, i.e. currently downloading.
		PENDING,
		//Item is in user's library but still needs to be downloaded or re-downloaded.
		REDOWNLOAD
	}
	
	private static final String sTag = LogHelper.getLogTag(Library.class);
	
	private final LwmMusicStoreApp mApplication;
	
	/**
	 * Combined view read by contains and getLibraryState. It is rebuilt as a new map and swapped
	 * in whole, never edited in place.
	 */
	private Map<String,LibraryState> mLibraryItems = new HashMap<String,LibraryState>();
	/**
	 * Per-type maps. The load methods replace each one with a freshly built map. The add, update
	 * and remove methods change them in place.
	 */
	private volatile Map<String,LibraryState> mLibraryRBTItems = new HashMap<String,LibraryState>();
	private volatile Map<String,LibraryState> mLibraryFulltrackItems = new HashMap<String,LibraryState>();
	private volatile Map<String,LibraryState> mLibraryRingtoneItems = new HashMap<String,LibraryState>();
	
	public Library(LwmMusicStoreApp application){
		mApplication = application;
	}
	
	public void loadLibrary(){
		loadLibrary(false);
	}
	
	/**
	 * Loads each enabled content mode, then marks pending downloads. That order matters: a pending
	 * download's REDOWNLOAD state overwrites the AVAILABLE state the database load just gave the
	 * same ID.
	 */
	public void loadLibrary(boolean forceRefresh){
	    if(Configuration.getEnabledModes().contains(LwmMusicStoreApp.AppMode.ContentMode.RINGBACK_TONES)){
	        loadRBTs(forceRefresh);
	    }
	    if(Configuration.getEnabledModes().contains(LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC)){
	        loadFullTracks(forceRefresh);
	    }
	    if(Configuration.getEnabledModes().contains(LwmMusicStoreApp.AppMode.ContentMode.RING_TONES)){
	        loadRingtones(forceRefresh);
	    }
		
		//Load DownloadsManager list of pending downloads and add them.
		ArrayList<DownloadRecord> downloadList = mApplication.getDownloadsManager()
				.getDownloadList(DownloadTabActivity.DownloadListType.DOWNLOAD_PENDING);
		// TRACK and ALBUM records go to the full-track map and RING_TONE records to the ringtone
		// map, each only when its mode is enabled. Records of any other type are skipped.
		for(DownloadRecord downloadRecord : downloadList){
			ContentItem contentItem = downloadRecord.getContentItem();
			switch(contentItem.getType()){
				case TRACK:
					if(Configuration.getEnabledModes().contains(LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC)){
						addFullTrackItem(contentItem.getItemID(),LibraryState.REDOWNLOAD);
					}
					break;
				case ALBUM:
					if(Configuration.getEnabledModes().contains(LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC)){
						addFullTrackItem(contentItem.getItemID(),LibraryState.REDOWNLOAD);
					}
					break;
				case RING_TONE:
				    if(Configuration.getEnabledModes().contains(LwmMusicStoreApp.AppMode.ContentMode.RING_TONES)){
				        addRingtoneItem(contentItem.getItemID(),LibraryState.REDOWNLOAD);
				    }
				    break;
			}
		}
		
	}

	public void loadRBTs(){
		loadRBTs(false);
	}
	
	public void loadRBTs(boolean forceRefresh){
		PurchasedRBTListAction purchasedRBT = 
			new PurchasedRBTListAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());
		try {
			Map<String, String> userCredentials =  mApplication.getAuthenticationStrategy().getUserCredentials();
			// If any of the caught exceptions is thrown, it is only logged, and the earlier RBT
			// map and combined map are kept unchanged.
			AssetList ringbackContent = purchasedRBT.getListOfPurchasedRBTContent(userCredentials);
			List<Asset> assets = ringbackContent.getAssets();
			Map<String,LibraryState> libraryRBTItems = new HashMap<String,LibraryState>();
			for(Asset asset : assets){
				// Asset IDs are numbers and are stored as strings to match the other keys, e.g.
				// asset 42 becomes "42".
				libraryRBTItems.put(Long.toString(asset.getId()), LibraryState.AVAILABLE);
			}
			// The map is built locally and assigned in one step, so a lookup never sees a
			// half-filled RBT map.
			mLibraryRBTItems = libraryRBTItems;
			refreshMasterList();
		} catch (UserCancelledException e) {
			Log.w(sTag, "Error loading RBTs",e);
		} catch (AuthenticationException e) {
			Log.w(sTag, "Error loading RBTs",e);
		} catch (UserCredentialException e) {
			Log.w(sTag, "Error loading RBTs",e);
		} catch (ClientProtocolException e) {
			Log.w(sTag, "Error loading RBTs",e);
		} catch (IOException e) {
			Log.w(sTag, "Error loading RBTs",e);
		}catch (com.zaltadex.store.storefront.client.authentication.AuthenticationException e) {
			Log.w(sTag, "Error loading RBTs",e);
		}
	}
	
	public void loadFullTracks(){
		loadFullTracks(false);
	}
	
	public void loadFullTracks(boolean forceRefresh){
		Map<String,LibraryState> libraryFulltrackItems = new HashMap<String,LibraryState>();
		List<Track> tracks = mApplication.getMusicDatabaseAdapter().getTrackDAO().fetchList();
		for( Track track : tracks ){
			// Only "LWM"-sourced tracks with an item ID count. The source must be non-null, since
			// equals is called on it.
			if(track.getSource().equals("LWM") && track.getItemId()!=null){
				libraryFulltrackItems.put(track.getItemId(),LibraryState.AVAILABLE);
			}
		}
		
		List<Album> albums = mApplication.getMusicDatabaseAdapter().getAlbumDAO().fetchList();
		for( Album album : albums ){
			// An album counts only when every track it declares is stored. For example, a track
			// count of 12 with 10 stored tracks leaves the album out. Albums are keyed by source
			// ID.
			if(album.getSource().equals("LWM") && album.getSourceId()!=null && album.getTrackCount()==album.getTracks().size()){
				libraryFulltrackItems.put(album.getSourceId(),LibraryState.AVAILABLE);
			}
		}
		try {
			List<Playlist> playlists = mApplication.getMusicDatabaseAdapter().getPlaylistDAO().fetchList();
			for( Playlist playlist : playlists ){
				// Playlists are keyed by name, not ID, and generated playlists are left out. If
				// the playlist query throws SQLException, the tracks and albums found so far are
				// still stored below.
				if(playlist.getName()!=null && playlist.getType() != Playlist.Type.GENERATED){
					libraryFulltrackItems.put(playlist.getName(),LibraryState.AVAILABLE);
				}
			}
		} catch(SQLException e){
			Log.w(sTag, "Error loading full tracks",e);
		}
		mLibraryFulltrackItems = libraryFulltrackItems;
		refreshMasterList();
	}
	
	public void loadRingtones(){
		loadRingtones(false);
	}
	
	public void loadRingtones(boolean forceRefresh){
		Map<String,LibraryState> libraryRingtoneItems = new HashMap<String,LibraryState>();
		List<Ringtone> ringtones = mApplication.getMusicDatabaseAdapter().getRingtoneDAO().fetchList();
		for( Ringtone ringtone : ringtones ){
			// Same rule as for tracks: an "LWM" source and a non-null item ID, and the source must
			// be non-null.
			if(ringtone.getSource().equals("LWM") && ringtone.getItemId()!=null){
				libraryRingtoneItems.put(ringtone.getItemId(),LibraryState.AVAILABLE);
			}
		}
		
		
		mLibraryRingtoneItems = libraryRingtoneItems;
		refreshMasterList();
	}
	
	private void refreshMasterList(){
		Map<String,LibraryState> libraryItems = new HashMap<String,LibraryState>();
		// When one ID is in several maps, the map put later wins: ringtone over full-track over
		// RBT.
		libraryItems.putAll(mLibraryRBTItems);
		libraryItems.putAll(mLibraryFulltrackItems);
		libraryItems.putAll(mLibraryRingtoneItems);
		mLibraryItems= libraryItems;
	}

	public void add(ContentDTO item) {
		// The duplicate check uses the combined map, so an ID already owned under any type is
		// refused.
		if(contains(item.getID())){
			Log.w(sTag, "Attempted to add item again: " + item.getID());
			return;
		}
		//Add the item to the library.
		
		switch(item.getType()){
			case RINGBACK_TONE:
				// Ringback tones are AVAILABLE at once, while the other types start as PENDING.
				mLibraryRBTItems.put(item.getID(), LibraryState.AVAILABLE);
				break;
			case ALBUM:
				AlbumDTO album = (AlbumDTO) item;
				List<TrackDTO> tracks = album.getTracks();
				for(TrackDTO track:tracks){
					// Tracks already present keep their state, e.g. an AVAILABLE track stays
					// AVAILABLE. Then the code falls through so the album ID itself is stored as
					// PENDING.
					if(!mLibraryFulltrackItems.containsKey(track.getID())){
						mLibraryFulltrackItems.put(track.getID(), LibraryState.PENDING);
					}
				}
				//Fall through to add the album itself.
			case TRACK:
				mLibraryFulltrackItems.put(item.getID(), LibraryState.PENDING);
				break;
			case RING_TONE:
				mLibraryRingtoneItems.put(item.getID(), LibraryState.PENDING);
				break;
			case PLAYLIST:
				PlaylistDTO playlist = (PlaylistDTO) item;
				List<? extends ContentDTO> playlistItems= playlist.getItems();
				//Add tracks from playlist to Library but not to the Library UI.
				for(ContentDTO playlistItem : playlistItems){
					// Each playlist item must be a TrackDTO, or the cast throws
					// ClassCastException.
					TrackDTO track = (TrackDTO) playlistItem;
					if(!mLibraryFulltrackItems.containsKey(playlistItem.getID())){
						mLibraryFulltrackItems.put(track.getID(), LibraryState.PENDING);
					}
				}
				// The playlist is stored under its name, matching the keys loadFullTracks uses for
				// playlists.
				mLibraryFulltrackItems.put(playlist.getPlaylistName(), LibraryState.PENDING);
		}
		
		//Update the Library UI.
		refreshMasterList();
	}
	
	/**
	 * Overwrites the state without a duplicate check, so it can also add an ID that was not owned.
	 * Tracks and albums share the full-track map.
	 */
	public void updateRecord(ContentDTO item,LibraryState state){
		//Add the item to the library.
		
		switch(item.getType()){
			case RINGBACK_TONE:
				mLibraryRBTItems.put(item.getID(), state);
				break;
			case TRACK:
				//Just fall through to next case.
			case ALBUM:
				mLibraryFulltrackItems.put(item.getID(), state);
				break;
			case RING_TONE:
				mLibraryRingtoneItems.put(item.getID(), state);
				break;
			case PLAYLIST:
				PlaylistDTO playlist = (PlaylistDTO) item;
				mLibraryFulltrackItems.put(playlist.getPlaylistName(), state);
		}
		
		//Update the Library UI.
		refreshMasterList();
	}
	
	/**
	 * Removes by ID from the map for the item's type. Entries keyed by playlist name are not
	 * touched here; remove(String) with the name removes them.
	 */
	public void remove(ContentDTO item){
		if(item.getType()==ContentItemType.RINGBACK_TONE){
			mLibraryRBTItems.remove(item.getID());
		}
		if(item.getType()==ContentItemType.TRACK
				||
				item.getType()==ContentItemType.ALBUM){
			mLibraryFulltrackItems.remove(item.getID());
		}
		if(item.getType()==ContentItemType.RING_TONE){
			mLibraryRingtoneItems.remove(item.getID());
		}
		//Update the Library UI.
		refreshMasterList();
	}

	public boolean contains(String itemID){
		return mLibraryItems.containsKey(itemID);
	}

	public LibraryState getLibraryState(String itemID) {
		LibraryState result = mLibraryItems.get(itemID);
		// An ID in no map reports NOT_OWNED rather than null.
		result= (result!=null)?result:LibraryState.NOT_OWNED;
		Log.d(sTag, String.format("Library state for %s is %s.",itemID,result.name()));
		return result;
	}

	public void removeRBT(String ringbackID) {
		remove(ringbackID);
	}
	
	/**
	 * Removes the ID from all three maps, so the caller need not know its type.
	 */
	public void remove(String itemID) {
		Log.d(sTag, "Removing: " + itemID);
		mLibraryRBTItems.remove(itemID);
		mLibraryFulltrackItems.remove(itemID);
		mLibraryRingtoneItems.remove(itemID);
		//Update the Library UI.
		refreshMasterList();
	}
	
	/**
	 * Refuses an ID already in the combined map under any type, whereas the two-argument form
	 * below overwrites without checking.
	 */
	public void addFullTrackItem(String itemID) {
		if(contains(itemID)){
			Log.w(sTag, "Attempted to add item again: " + itemID);
			return;
		}
		mLibraryFulltrackItems.put(itemID, LibraryState.PENDING);
		
		//Update the Library UI.
		refreshMasterList();
	}
	
	public void addFullTrackItem(String itemID, LibraryState state) {
		// No duplicate check, so loadLibrary can replace an AVAILABLE entry with REDOWNLOAD.
		mLibraryFulltrackItems.put(itemID, state);
		
		//Update the Library UI.
		refreshMasterList();
	}
	
	public void addRingtoneItem(String itemID){
		// Unlike addFullTrackItem(String), this overwrites an existing entry with PENDING without
		// checking.
		mLibraryRingtoneItems.put(itemID, LibraryState.PENDING);
		//Update the Library UI.
		refreshMasterList();
	}
	
	public void addRingtoneItem(String itemID, LibraryState state){
		mLibraryRingtoneItems.put(itemID, state);
		
		//Update the Library UI.
		refreshMasterList();
	}
}
