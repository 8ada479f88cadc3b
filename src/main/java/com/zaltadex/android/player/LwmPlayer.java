package com.zaltadex.android.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.mymusic.AbstractActivityGroup;
import com.zaltadex.android.player.content.ContentResolverHelper;
import com.zaltadex.android.player.content.IPlayerSubscription;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.android.player.models.PlaylistRecent;
import com.zaltadex.android.player.models.Playqueue;
import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.dto.Playlist;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds player state for the whole app. Once loaded, mPlayerPlaylists is ordered: index 0 is the
 * Playqueue, index 1 the recent playlist, then the personal playlists.
 */
public class LwmPlayer {
	
	private static final String sTag = LogHelper.getLogTag(LwmPlayer.class);

	private final Application mApp;
	
	private final Class<? extends Activity> mPlayerActivity;

	private final ContentResolverHelper mContentResolverHelper;

	private LwmDatabaseAdapter mAdapter;
	
	private AbstractActivityGroup mActivityGroup;

	private IPlayerSubscription mSubscription;
	
	private List<PlayerPlaylist> mPlayerPlaylists;
	
	private ILwmPlayerImageDownloader mImageDownloader;
	
	/**
	 * A plain HashMap with no locking; keys are free-form, such as KEY_FACEBOOK_APP_ID.
	 */
	private final Map<String, Object> mStorage;
	
	private ILwmPlayerNavigator mNavigator;
	
	private ILwmPlayerTrackDeleter trackDeleter;
	
	public static final String KEY_PLAYLIST_DRAG = "playlist_drag";
	
	public static final String KEY_FACEBOOK_APP_ID = "facebook_app_id";

	/**
	 * Constructor.
	 * 
	 * @param app
	 *            The application.
	 * @param playerActivity
	 *            The activity to start when the {@link #startPlayerActivity()} method is called.
	 * @param databaseAdapter (required) The database adapter instance to use
	 */
	public LwmPlayer(final Application app, final LwmDatabaseAdapter databaseAdapter, final String faceBookAppId, final Class<? extends Activity> playerActivity) {
		mApp = app;
		mPlayerActivity = playerActivity;
		mContentResolverHelper = new ContentResolverHelper(app);
		mAdapter = databaseAdapter;
		// Throws before mStorage is created, so a rejected instance is never usable.
		if(mAdapter == null){
			throw new IllegalArgumentException("Database adapter must not be null.");
		}
		mStorage = new HashMap<String, Object>();
		// Stored even when null; it is read back with getStoredValue(KEY_FACEBOOK_APP_ID).
		mStorage.put(KEY_FACEBOOK_APP_ID, faceBookAppId);
	}
	
	/**
	 * @return The helper which should be used for any content resolving in the app.
	 */
	public ContentResolverHelper getContentResolverHelper() {
		return mContentResolverHelper;
	}
	
	/**
	 * @return The current activity group.
	 */
	public AbstractActivityGroup getActivityGroup() {
		return mActivityGroup;
	}
	
	/**
	 * Sets the current activity group in the app.
	 * 
	 * @param activityGroup
	 */
	public void setActivityGroup(final AbstractActivityGroup activityGroup) {
		mActivityGroup = activityGroup;
	}

	/**
	 * @return The activity class which should be started to show the player fullscreen.
	 */
	public Class<? extends Activity> getPlayerActivity() {
		return mPlayerActivity;
	}
	
	/**
	 * Starts the general {@link #mPlayerActivity}.
	 */
	public void startPlayerActivity() {
		final Intent intent = new Intent(mApp, mPlayerActivity);
		// The Application is not an Activity, so starting an activity from it needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApp.startActivity(intent);
	}

	/**
	 * @return The subscription for the current user, might be <code>null</code>.
	 */
	public IPlayerSubscription getSubscription() {
		return mSubscription;
	}
	
	/**
	 * @param subscription
	 *            The current subscription.
	 */
	public void setSubscription(final IPlayerSubscription subscription) {
		mSubscription = subscription;
	}

	/**
	 * @return The adapter instance to be used for accessing the database
	 */
	public LwmDatabaseAdapter getDatabaseAdapter() {
		return mAdapter;
	}

	/**
	 * @param adapter The adapter instance to be used for accessing the database
	 */
	public void setDatabaseAdapter(LwmDatabaseAdapter adapter) {
		this.mAdapter = adapter;
	}
	
	/**
	 * @return The image downloader which the player should use to load profile and album images
	 */
	public ILwmPlayerImageDownloader getImageDownloader() {
		return mImageDownloader;
	}

	/**
	 * @param imageDownloader The image downloader which the player should ue to load profile and album images.
	 */
	public void setImageDownloader(ILwmPlayerImageDownloader imageDownloader) {
		this.mImageDownloader = imageDownloader;
	}

	/**
	 * @return The cached playqueue object
	 */
	public Playqueue getPlayqueue() {
		// mPlayerPlaylists stays null until initPlaylists succeeds, so calling this earlier throws
		// NullPointerException. The cast relies on index 0 always holding the Playqueue.
		return (Playqueue) mPlayerPlaylists.get(0);
	}

	/**
	 * @return The cached recent tracks playlist
	 */
	public PlayerPlaylist getPlaylistRecent() {
		// Index 1 always holds the recent playlist once the list is loaded.
		return mPlayerPlaylists.get(1);
	}

	/**
	 * @return All player playlist objects, the playqueue and the personal playlist objects
	 */
	public List<PlayerPlaylist> getPlayerPlaylists() {
		try {
			// Loads from the database only on the first successful call; after that it just
			// refreshes the two built-in names. On SQLException the error is only logged and null
			// may be returned.
			initPlaylists();
		} catch (SQLException e) {
			Log.e(sTag,  "Error loading playlists", e);
		}
		return mPlayerPlaylists;
	}
	
	/**
	 * Retrieves a value by it's unique key (or <code>null</code> if it could not be found).
	 * 
	 * @param key
	 *            The key to be used for receiving the stored value.
	 * @return The stored value.
	 */
	public Object getStoredValue(final String key) {
		return mStorage.get(key);
	}
	
	/**
	 * Allows to store a custom value.
	 * 
	 * @param key
	 *            The key to be used for identifying the value.
	 * @param value
	 *            The value.
	 */
	public void storeValue(final String key, final Object value) {
		mStorage.put(key, value);
	}
	
	public ILwmPlayerNavigator getNavigator() {
		return mNavigator;
	}
	
	public void setNavigator(ILwmPlayerNavigator navigator) {
		this.mNavigator = navigator;
	}

	public ILwmPlayerTrackDeleter getTrackDeleter() {
		return trackDeleter;
	}

	public void setTrackDeleter(ILwmPlayerTrackDeleter trackDeleter) {
		this.trackDeleter = trackDeleter;
	}
	
	/**
	 * Initializes the playqueue, recent tracks and personal playlist objects. This method populates the
	 * mPlayerPlaylists member variable
	 * 
	 * @throws SQLException Thrown if a database I/O error occurs
	 */
	public synchronized void initPlaylists() throws SQLException{
		// Lazy, one-time load. The method is synchronized so that concurrent callers cannot build
		// the list twice.
		if(mPlayerPlaylists == null){
			try{
				mPlayerPlaylists = new ArrayList<PlayerPlaylist>();
				
				// Stored rows map by position. For example, 4 rows give the playqueue, the recent
				// list and 2 personal playlists. 1 row gives the playqueue from that row plus a
				// recent list built from the localized name.
				final List<Playlist> playlists = mAdapter.getAllPlaylistsList();
	
				Playqueue playqueue;
				if (playlists != null && !playlists.isEmpty()) {
					playqueue = new Playqueue(mAdapter, playlists.get(0));
				} else {
					// With no stored rows, the playqueue is built from the localized name instead
					// of a row.
					playqueue = new Playqueue(mAdapter, mApp.getString(R.string.playlists_playqueue));
				}
				mPlayerPlaylists.add(playqueue);
	
				PlaylistRecent playlistRecent;
				if(playlists != null && playlists.size() >= 2) {
					playlistRecent = new PlaylistRecent(mAdapter, playlists.get(1));
				} else {
					playlistRecent = new PlaylistRecent(mAdapter, mApp.getString(R.string.playlists_recently_added));
				}
				mPlayerPlaylists.add(playlistRecent);
				
				if(playlists != null && playlists.size() > 2){
					for(int index = 2; index < playlists.size(); index++){
						mPlayerPlaylists.add(new PlayerPlaylist(mAdapter, playlists.get(index)));
					}
				}
			}catch(SQLException sqlEx){
				// Resets to null so the next call retries instead of keeping a partly filled list.
				mPlayerPlaylists = null;
				throw sqlEx;
			}
		}
		//Update the names to reflect the active language
		((PlayerPlaylist)mPlayerPlaylists.get(0)).setName(mApp.getString(R.string.playlists_playqueue));
		((PlayerPlaylist)mPlayerPlaylists.get(1)).setName(mApp.getString(R.string.playlists_recently_added));
	}
	
}
