/*
 * Acts as the application object for a music store: it loads the bundled properties into
 * Configuration, builds the credential and authentication strategies, opens the music database and
 * wires the player, then on request runs a background startup sequence for a launching activity.
 * That sequence checks storage, cleans stored ring tones, then fetches splash messages and store
 * configuration, authenticates, asks for terms and loads capabilities, subscriptions, credits and
 * the library, reporting one final outcome to a StartUpListener. Resumed activities are kept as
 * weak references in resume order so background code can run UI work on the front-most one, and a
 * timer marks the app as backgrounded when no activity resumes within two seconds. AppMode keeps
 * the current content and transaction mode and the fixed mapping between content modes and catalog
 * item types.
 */
package com.zaltadex.cds;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.JsonSyntaxException;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.ILwmPlayerApp;
import com.zaltadex.android.player.ILwmPlayerImageDownloader;
import com.zaltadex.android.player.ILwmPlayerNavigator;
import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.android.player.activities.mymusic.PlaylistSongsActivity;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.android.storefront.client.user.UserAction;
import com.zaltadex.catalog.client2.GetConfigurationRequest;
import com.zaltadex.catalog.client2.deserialize.support.GsonFactory;
import com.zaltadex.catalog.client2.dto.configuration.ConfigurationDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.AlbumDetailActivity;
import com.zaltadex.cds.activities.ArtistTabActivity;
import com.zaltadex.cds.analytics.TrackableEvent;
import com.zaltadex.cds.application.Preferences;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.AuthenticationStrategy;
import com.zaltadex.cds.auth.DemoUserCredentialStrategy;
import com.zaltadex.cds.auth.OptionalExtraCredentialAuthenticationStrategy;
import com.zaltadex.cds.auth.StrategyLoadException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.auth.UserCredentialStrategy;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.DownloadsDB;
import com.zaltadex.cds.data.MusicDatabaseMediator;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.helpers.CreditStore;
import com.zaltadex.cds.helpers.ImageHelper;
import com.zaltadex.cds.helpers.Library;
import com.zaltadex.cds.helpers.SplashMessageHelper;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.helpers.SubscriptionChecker;
import com.zaltadex.cds.helpers.Terms;
import com.zaltadex.cds.listeners.AlbumArtClickListener;
import com.zaltadex.cds.receivers.SubscriptionCacheReceiver;
import com.zaltadex.cds.slidingmenu.PlayerItem;
import com.zaltadex.cds.slidingmenu.SlidingMenuHelper;
import com.zaltadex.cds.slidingmenu.SlidingMenuItem;
import com.zaltadex.cds.utils.BitmapFileCache;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.KeyEncryptionHelper;
import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.RingtoneDao;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;
import com.zaltadex.splashscreen.client.SplashScreenConfig;
import com.zaltadex.splashscreen.client.dto.message.Message;
import com.zaltadex.splashscreen.client.request.GetMessagesRequest;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.client.user.GetCapabilitiesRequest;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.zaltadex.store.storefront.dto.user.User;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpResponseException;
import com.onmobile.apache.http.params.BasicHttpParams;
import com.onmobile.apache.http.params.HttpConnectionParams;
import com.onmobile.apache.http.params.HttpParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ILwmPlayerApp, so the player library reaches the shared LwmPlayer through
 * getLwmPlayer; most shared services are created in onCreate and the rest in init on the startup
 * thread.
 */
public class LwmMusicStoreApp extends Application implements ILwmPlayerApp
{
	/**
	 * Key in the private "LWMMUSICSTORE" preferences file; read once in getPreferences and flipped
	 * and written back in setDebugPreferences.
	 */
	private static final String DEBUG_PREFS = "debug_mode"; 

	static final String sTag = LogHelper.getLogTag(LwmMusicStoreApp.class);

	private boolean mIsDebugMode; // If the debug mode has been set
	
	/**
	 * Created in onCreate; its loadLibrary runs only late in startup, after authentication or when
	 * unauthenticated use is allowed.
	 */
	Library mLibrary;
		
    /**
     * Set in onCreate, and rebuilt by getImageDownloader if it is ever null.
     */
    protected ImageDownloader mDownloader;

    /**
     * Built together with mDownloadsDB by initDownloadsDB; read it through getDownloadsManager so
     * it exists.
     */
    private DownloadsManager mDownloadsManager;
    /**
     * Null until initDownloadsDB first runs and again after closeDownloadsDB; the next getter call
     * then builds a new database and a new manager.
     */
    private DownloadsDB mDownloadsDB;
	private MusicDatabaseMediator mMusicDatabaseMediator;

	/**
	 * Opened once in onCreate, after the key helper is set up when a stored rental key exists.
	 */
	private LwmDatabaseAdapter mAdapter; // Music database adapter.
	
	private CreditStore mCreditStore;
	
	private SubscriptionChecker mSubscriptionChecker;
	
	/**
	 * Set to true only at the end of init on the startup thread.
	 */
	private boolean mInitialized = false;
	/**
	 * Becomes true only after an authenticated user's capabilities, subscriptions and library load
	 * all succeed; doApplicationStartup then skips the startup task and completes at once.
	 */
	private boolean mStoreInitialized = false;
	
	public List<AdvancedSearchItem> mSearchList; 
	
	/**
	 * The reference is final but its modes change through setters; loadConfiguration resets it to
	 * FULL_TRACK_MUSIC and PURCHASE each time it runs.
	 */
	private final AppMode mAppMode;
	private AlbumArtClickListener mPreviewState;

	private UserCredentialStrategy mUserCredentialStrategy;
	private AuthenticationStrategy mAuthenticationStrategy;
	/**
	 * Ordered by resume time, so the last entry is the most recently resumed activity. Entries are
	 * matched by the reference object itself, since WeakReference keeps Object equality, so each
	 * activity must hand back the same canonical reference on resume and pause.
	 */
	private final LinkedList<WeakReference<AbstractActivity>> mRunningActivities;
	/**
	 * Only stored and returned here; callers set it after asking the user.
	 */
	private boolean userAcceptedRoaming = false;
	/**
	 * Cached on the first getCarrier call and never refreshed while non-null.
	 */
	private String mCarrier;

	/**
	 * Hand-off slots for items in purchase: a read through getCurrentItemBeingPurchased removes
	 * the entry.
	 */
	private final Map<String, Object> mCurrentPurchaseItems;
	
	private List<PlayerPlaylist> mPlayerPlaylists;
	/**
	 * Reapplied in onConfigurationChanged when language switching is configured.
	 */
	public Locale mLocale = Locale.getDefault();

	/**
	 * Stays UNKNOWN_STATE until startup authentication; becomes AUTHENTICATED after user data
	 * loads, or UNKNOWN_USER when a storefront error occurs and unauthenticated use is allowed.
	 */
	private UserState mUserState = UserState.UNKNOWN_STATE;

	/**
	 * Analytics objects are created in init, so trackEvent needs init to have run first.
	 */
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Built in init and updated with capabilities later in startup; getMenuItems and getPlayerItem
	 * need it to exist.
	 */
	private SlidingMenuHelper mSlidingMenuHelper;
	private LwmPlayer mLwmPlayer;
	
	/**
	 * Filled only by startup authentication; getUser_2 returns null before that.
	 */
	private User mUser;
	
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	/**
	 * Written by the timer thread and by the UI-side start and stop calls; true means no activity
	 * resumed within MAX_ACTIVITY_TRANSITION_TIME_MS after the timer started.
	 */
	private boolean mWasInBackground;
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
	/**
	 * Non-null only while a startup thread is running; the task clears it under the application
	 * lock as its last step.
	 */
	private StartupTask mStartupTask;
	/**
	 * Set by exit and cleared when a startup runs or when doApplicationStartup finds the store
	 * already initialized.
	 */
	private boolean mExited = false;
	

	/**
	 * Only the final collections and the mode object are made here; everything that needs a
	 * Context waits for onCreate.
	 */
	public LwmMusicStoreApp()
	{
		mAppMode = new AppMode();
		this.mRunningActivities = new LinkedList<WeakReference<AbstractActivity>>();
		this.mCurrentPurchaseItems = new HashMap<String, Object>();
	}

	
	/**
	 * A UI-thread job that the startup thread blocks on with wait(); the UI callback must call
	 * actionCompleted so notify wakes the waiting thread, otherwise startup stays blocked.
	 */
	private abstract class UserInteraction implements Runnable
	{

		protected synchronized void actionCompleted()
		{
			this.notify();
		}

	}
	
	/**
	 * Creates a fresh Timer each call; if stopActivityTransitionTimer is not called within 2000 ms
	 * the task marks the app as backgrounded. For example, a pause followed by the next activity's
	 * resume 300 ms later cancels the task and the flag stays false.
	 */
	public void startActivityTransitionTimer() {
	    this.mActivityTransitionTimer = new Timer();
	    this.mActivityTransitionTimerTask = new TimerTask() {
	        public void run() {
	        	Log.d(sTag, "transition max time hit.");
	            LwmMusicStoreApp.this.mWasInBackground = true;
	        }
	    };

		Log.d(sTag, "starting transition timer.");
	    this.mActivityTransitionTimer.schedule(this.mActivityTransitionTimerTask, 
	                                    MAX_ACTIVITY_TRANSITION_TIME_MS);
	}

	/**
	 * Cancels the pending task and its timer thread when they exist, and clears the background
	 * flag even when no timer was started.
	 */
	public void stopActivityTransitionTimer() {
		Log.d(sTag, "stopping transition timer.");
	    if (this.mActivityTransitionTimerTask != null) {
	        this.mActivityTransitionTimerTask.cancel();
	    }

	    if (this.mActivityTransitionTimer != null) {
	        this.mActivityTransitionTimer.cancel();
	    } 

	    this.mWasInBackground = false;
	}
	
	public boolean wasInBackground() {
		return mWasInBackground;
	}

	
	public StartupTask getStartupTask()
	{
		return mStartupTask;
	}
	
	/**
	 * Synchronized on the application so this check and the task's own clearing of mStartupTask
	 * cannot interleave. While a task runs, a second call does nothing and its listener never
	 * hears back; when the store is already initialized, onComplete is called at once on the
	 * caller's thread; otherwise the task runs on a new thread.
	 */
	public synchronized void doApplicationStartup(final Activity activity, StartUpListener listener)
	{
		if (mStartupTask == null)
		{
			if (!mStoreInitialized)
			{
				mStartupTask = new StartupTask(activity, listener);
				Thread thread = new Thread(mStartupTask);
				
				thread.start();
			}
			else
			{
				this.mExited = false; //TODO: refactor this to a more reasonable manner.
				
				// ALready initialized, just call complete
				listener.onComplete();
			}
		}
	}
	
	/**
	 * Appends to the end so the newest resumed activity is what runOnForegroundActivity picks; a
	 * duplicate is logged but still added.
	 */
	public void registerActivityResume(AbstractActivity activity)
	{
		Log.d(sTag, "registerActivityResume(Activity) called.");
		
		synchronized (mRunningActivities)
		{
			// Shouldn't happen, but in case...
			if (mRunningActivities.contains(activity.getCanonicalWeakReference()))
			{
				IllegalStateException ex = new IllegalStateException(
						"Registering an activity resume, but the activity is already in the list " + activity.getClass().getSimpleName());
				Log.w(sTag, ex);
			}

			mRunningActivities.addLast(activity.getCanonicalWeakReference());
		}
	}
	
	/**
	 * Removes the entry wherever it sits, so pause order does not need to match resume order; an
	 * unknown activity is only logged.
	 */
	public synchronized void registerActivityPause(AbstractActivity activity)
	{
		Log.d(sTag, "registerActivityPause(Activity) called.");

		synchronized (mRunningActivities)
		{
			// Rather than control ordering, will remove from anywhere in list.
			if (!mRunningActivities.remove(activity.getCanonicalWeakReference()))
			{
				// unexpected
				IllegalStateException ex = new IllegalStateException(
						"Registering an activity pause, but the activity is not in the list: "
								+ activity.getClass().getSimpleName());
				Log.w(sTag, ex);
			}
		}
	}

	/**
	 * Returns a snapshot copied under the list lock, so callers can iterate while activities keep
	 * registering and unregistering.
	 */
	public List<WeakReference<AbstractActivity>> getRunningActivities()
	{
		synchronized (mRunningActivities)
		{
			ArrayList<WeakReference<AbstractActivity>> copiedList = new ArrayList<WeakReference<AbstractActivity>>(mRunningActivities.size());
			copiedList.addAll(mRunningActivities);
			return copiedList;
		}
	}
	
	/**
	 * 
	 * 
	 * @param action
	 * @return <code>true</code> if an active activity was found to run on,
	 *         otherwise returns <code>false</code>.
	 */
	public boolean runOnForegroundActivity(final UIAction action)
	{
		// only times we will actually not have the startup task
		// is when we are in a paused state (with a possibly valid
		// activity still alive), or after the startup task has completed
		// (and maybe the activity is still alive)
		final StartupTask startupTask = mStartupTask;
		// The field is read once into a local, because the task clears mStartupTask when it
		// finishes. With no task, the last resumed activity is tried up to 2 times with a 500 ms
		// sleep after each miss, so the calling thread can block for about one second before false
		// is returned.
		if (startupTask == null)
		{
			int tries = 2;
			AbstractActivity activity = null;
			for (int i = 0; i < tries; i++)
			{
				synchronized(mRunningActivities)
				{
					if (!mRunningActivities.isEmpty())
					{
						// get() yields null when the activity has already been garbage collected
						// though its pause was never registered.
						activity = mRunningActivities.getLast().get();
						if (activity != null)
						{
							break;
						}
						else
						{
							Log.e(sTag, "Activity presumed live has been cleared");
						}
					
					}
				}
				
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
				}
			}

			if (activity == null)
			{
				return false;
			}
			
			// Copied into a final local so the anonymous Runnable can capture it.
			final AbstractActivity currentActivity = activity;
			
			currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					action.run(currentActivity);
				}
			});			
		}
		else
		{
			// During startup the action always runs on the activity that started the task, whether
			// or not it is still in front, and the method reports true.
			final Activity startupActivity = startupTask.getActivity();
			startupActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					action.run(startupActivity);
				}
			});
		}

		return true;
	}
	
	
	/**
	 * The order matters: configuration and strategies load first because later steps read
	 * Configuration, Preferences must be initialised before the rental key is read, and the key
	 * helper is set up before the adapter opens. A failure in loadConfiguration throws
	 * IllegalStateException out of onCreate.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

        loadConfiguration();
		Preferences.init(this);
		getPreferences();
		Constants.setCachePath(this.getApplicationContext());
		Constants.setPermanentCachePath(this.getApplicationContext());
		Constants.setDownloadsPath(this.getApplicationContext());

		mDownloader = new ImageDownloader(getContentResolver());

		// Only need to open the database once during the run of the app.
		if(Preferences.getRentalDatabaseKey() != null)
			KeyEncryptionHelper.init(Preferences.getRentalDatabaseKey());
		
		mAdapter = LwmDatabaseAdapter.getInstance(this);
		mAdapter.open();
		
		// Built after the adapter is opened because the player receives it.
		mLwmPlayer = new LwmPlayer(this, mAdapter, Configuration.getFacebook_app_id(), PlayerActivity.class);

		mMusicDatabaseMediator = new MusicDatabaseMediator(this);
		mSubscriptionChecker = new SubscriptionChecker(this);
		mCreditStore = new CreditStore(this);
		mLibrary = new Library(this);

		// Runs after mSubscriptionChecker exists, since the player is handed that checker here.
		initLwmPlayer();
		
	}

	// Keeps the chosen locale when the system configuration changes.
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    // Applies only when language switching is configured; the stored locale overrides the one
	    // in the new configuration and becomes the JVM default, so a system change does not
	    // replace the chosen language.
	    if(Configuration.isLanguageSwitching() && null!=mLocale)
	    {
	    	newConfig.locale = mLocale;
	    	Locale.setDefault(mLocale);
	    	getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
	    }
	}
	
	/**
	 * Removes the finished download record for the track's item id when one exists, then deletes
	 * the file; the result of File.delete is ignored. The track needs a non-null file location, or
	 * the File constructor throws NullPointerException.
	 */
	public void deleteTrack(Track trackToDelete)
	{
		DownloadRecord record = getDownloadsManager().findFinishedDownloadRecordByItemId(trackToDelete.getItemId());

		if(null != record)
		    getDownloadsManager().deleteRecordInDB(record);

        File f = new File(trackToDelete.getFileLocation());
        f.delete();
	}
	

    /**
     * Reads application.properties from the assets into Configuration, then builds the strategies
     * in a fixed order: the credential strategy, optionally wrapped for demo mode, is given to the
     * authentication strategy, which may itself be wrapped for an optional extra credential. Every
     * failure becomes an IllegalStateException.
     */
    private void loadConfiguration() throws IllegalStateException
    {
    	Properties applicationProperties = new Properties();
    	InputStream propertiesStream = null;
    	
    	try
		{
			propertiesStream = getAssets().open("application.properties");
			applicationProperties.load(propertiesStream);
		} catch (IOException e)
		{
			Log.e(sTag, "Could not access application properties.", e);
			throw new IllegalStateException("Could not access application properties.", e);
		} finally
		{
			// The stream is closed whether or not loading succeeded; a failing close is ignored.
			if (propertiesStream != null)
			{
				try
				{
					propertiesStream.close();
				} catch (IOException e)
				{
				}
			}
		}

    	try
    	{
    		Configuration.loadFromProperties(this, applicationProperties);
    	}
    	catch (Exception e)
    	{
    		throw new IllegalStateException("Unable to load configuration.", e);
    	}

    	try
		{
			setUserCredentialStrategy(Configuration.getCredentialingStrategy().getInstance(getApplicationContext()));
		} catch (StrategyLoadException e)
		{
			Log.e(sTag, "Unable to load user credential strategy.", e);
			throw new IllegalStateException("Unable to load user credential strategy.", e);
		}

		if (Configuration.isDemoMode())
		{
			// The getter returns the strategy just set, so its lazy reload branch is not taken
			// here.
			DemoUserCredentialStrategy demoUserCredentialStrategy = new DemoUserCredentialStrategy(getUserCredentialStrategy());
			setUserCredentialStrategy(demoUserCredentialStrategy);
		}
        
		try
		{
			AuthenticationStrategy authenticationStrategy = Configuration.getAuthenticationStrategy().getInstance(getApplicationContext());
			// The authentication strategy gets the credential strategy after any demo wrapping, so
			// demo mode reaches authentication too.
			authenticationStrategy.setUserCredentialStrategy(getUserCredentialStrategy());
			setAuthenticationStrategy(authenticationStrategy);
		} catch (StrategyLoadException e)
		{
			Log.e(sTag, "Unable to load authentication strategy.", e);
			throw new IllegalStateException("Unable to load authentication strategy.", e);
		}

		if (Configuration.getOptionalExtraCredential() != null)
		{
			OptionalExtraCredentialAuthenticationStrategy strategy = new OptionalExtraCredentialAuthenticationStrategy(getAuthenticationStrategy(), Configuration.getOptionalExtraCredential());
			setAuthenticationStrategy(strategy);
		}

		// Runs on every configuration load, including lazy reloads from the strategy getters, so
		// those reset any mode chosen earlier.
		mAppMode.setContentMode(AppMode.ContentMode.FULL_TRACK_MUSIC);
		mAppMode.setTransactionMode(AppMode.TransactionMode.PURCHASE);
		
    }

    /**
     * The navigator opens screens from the application context, which Android allows only with
     * FLAG_ACTIVITY_NEW_TASK; the context argument each callback receives is not used.
     */
    private void initLwmPlayer() {
    	this.mLwmPlayer.setNavigator(new ILwmPlayerNavigator() {

    		@Override
    		public void navigateToAlbumDetailActivity(Context context,
    				String albumId) {
    			Intent intent = new Intent(LwmMusicStoreApp.this,AlbumDetailActivity.class);
				intent.putExtra("album_id",albumId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LwmMusicStoreApp.this.startActivity(intent);
    		}

    		@Override
    		public void navigateToArtistDetailActivity(Context context,
    				Integer artistId) {
    			Intent intent = new Intent(LwmMusicStoreApp.this,ArtistTabActivity.class);
				// The Integer id is unboxed and widened to a Long extra, so a null artistId throws
				// NullPointerException.
				intent.putExtra("artist_id",Long.valueOf(artistId));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LwmMusicStoreApp.this.startActivity(intent);
    		}

    		@Override
    		public void navigateToPlaylistActivity(Context context, Long playlistId) {
    			// Stores the value 3 under this key in the player's storage before the playlist
    			// screen opens.
    			mLwmPlayer.storeValue("my_music_last_tab", 3);
    			Intent intent = new Intent(LwmMusicStoreApp.this,PlaylistSongsActivity.class);
				intent.putExtra("playlist_id",playlistId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LwmMusicStoreApp.this.startActivity(intent);
    		}

    	});

    	this.mLwmPlayer.setSubscription(this.mSubscriptionChecker);

    	this.mLwmPlayer.setImageDownloader(new ILwmPlayerImageDownloader() {

    		@Override
    		public String resizeImage(String imageUrl, ImageView imageView, int width,
    				int height) {
    			return ImageHelper.getResizedImage(imageUrl, imageView, width, height);
    		}

    		@Override
    		public void download(String url, ImageView imageView, Drawable defaultImage) {
    			// Player images are cached with the PERMANENT caching type.
    			getImageDownloader().download(url, imageView, defaultImage, ImageDownloader.CachingType.PERMANENT);
    		}

    	});
    }

	public SubscriptionChecker getSubscriptionChecker() {
    	return mSubscriptionChecker;
    }
	
	public CreditStore getCreditStore()
	{
		return mCreditStore;
	}
	
	public Library getLibrary()
	{
		return mLibrary;
	}
	
    /**
     * True only when an active network exists and reports connected.
     */
    public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected());
	}

	/**
	 * Starts at true but both branches overwrite it: a connected active network answers for
	 * itself, otherwise the telephony state answers, for example a device with Wi-Fi off abroad
	 * reports the cellular roaming flag.
	 */
	public boolean isRoaming() {
		boolean roaming = true;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			// When connected, the active network tells whether it is roaming
			roaming = netInfo.isRoaming();
		} else {
			// When we are not connected, we have to get info from TelephonyManager
			roaming = tm.isNetworkRoaming();
		}

		return roaming;
	}

	/**
	 * Asks about the Wi-Fi network specifically, so this can be true while another network is the
	 * active one, unlike usingWifi.
	 */
	public boolean isWirelessNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return (netInfo != null && netInfo.isConnected());
	}

	/**
	 * Load preferences.
	 */
	private void getPreferences()
	{
		// Mode 0 is Context.MODE_PRIVATE; a missing key gives false.
		SharedPreferences settings = this.getSharedPreferences("LWMMUSICSTORE", 0);
		this.setDebugMode(settings.getBoolean(DEBUG_PREFS, false));
	}

	/**
	 * Flips the in-memory flag, then writes it back with commit, which saves synchronously.
	 */
	public void setDebugPreferences()
	{
		this.setDebugMode(this.isDebugMode() ? false : true);
		
		SharedPreferences settings = this.getSharedPreferences("LWMMUSICSTORE", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(DEBUG_PREFS, this.isDebugMode());
		editor.commit();
	}

	/**
	 * Registers a stored ring tone's file with the media store as a ring tone (not music), at the
	 * storage location (internal or sd card) of its path.
	 *
	 * @return the new media store URI, null when the insert failed
	 */
	public Uri insertRingtoneIntoMediaStore(Ringtone ringtone)
	{
		// File.length gives 0 for a missing file, so the recorded size is 0 in that case.
		File mediaFile = new File(ringtone.getFileLocation());
		ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.DATA, ringtone.getFileLocation());
		values.put(MediaStore.MediaColumns.TITLE, ringtone.getTitle());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.SIZE, mediaFile.length());
		values.put(MediaStore.MediaColumns.ARTIST, ringtone.getPrimaryArtistName());

		// Set it as a ring tone (not music)

		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		// The entry is flagged as ring tone, notification and alarm sound at once, and not as
		// music.
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Get the current storage location (internal or sd card) from
		// the file URI
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(mediaFile.getAbsolutePath());

		return getContentResolver().insert(uri, values);
	}

	/**
	 * Perform application initialization tasks, must be called from non-UI
	 * thread. Initialization tasks are performed in the background.
	 * 
	 * @return True for success, false otherwise.
	 * @throws SQLException 
	 * */
	private boolean init() throws SQLException {
		// Runs on the startup thread; a SQLException or RuntimeException thrown here is turned
		// into a FATAL error by StartupTask.run.
		Log.d(sTag, "Init Called");

        // Init playlists
        mLwmPlayer.initPlaylists();
        
        initCdsAdapter();
        initCdsSearchAdapter();
        
		// Cleanup database values if necessary
		RingtoneDao ringtoneDao = mAdapter.getRingtoneDAO();
		// Each stored ring tone takes one of three paths: no file location means it is deleted; no
		// media URI means it is inserted into the media store and deleted if that insert returns
		// null; otherwise, or after a new URI is set, its primary artist id is cleared and the row
		// is updated.
		List<Ringtone> ringtoneList = ringtoneDao.fetchList();
		for(Ringtone ringtone : ringtoneList)
		{
			if (ringtone.getFileLocation() == null)
			{
				Log.i(sTag, String.format("Found ringtone with missing file, deleting: %d, '%s'", ringtone.getId(), ringtone.getTitle()));

				ringtoneDao.deleteRingtone(ringtone.getId());
				continue;
			}
			
			if (ringtone.getAndroidMediaURI() == null)
			{
				Log.i(sTag, String.format("Found ringtone with missing media URI, updating: %d, '%s'", ringtone.getId(), ringtone.getTitle()));

				Uri newUri = insertRingtoneIntoMediaStore(ringtone);
				if(newUri == null)
				{
					Log.i(sTag, String.format("Could not insert ringone into MediaStore, deleting: %d, '%s'", ringtone.getId(), ringtone.getTitle()));

					// Failure to add to the media DB means something is
					// wrong. Just delete the thing for now.
					ringtoneDao.deleteRingtone(ringtone.getId());
					continue;
				}
				else
					Log.d(sTag, String.format("Ringtone media URI: '%s'.", newUri.toString()));

				ringtone.setAndroidMediaURI(newUri);
			}
			
			// clear the primary artist id on every startup
			ringtone.setPrimaryArtistId("");
			ringtoneDao.updateRingtone(ringtone);

		}
		
		// Caches the localised buy label in Constants for later use.
		Constants.setBuyString(getResources().getString(R.string.buy_button_buy));
		
		// Build DRM directory setup so media scanner won't touch that
		// directory.
		File drmPath = new File(Constants.DRM_MEDIA_PATH);
		// A .nomedia file tells the Android media scanner to skip the folder; failures from mkdirs
		// and createNewFile are ignored so startup continues.
		File nomedia = new File(drmPath, ".nomedia");
		try {
			drmPath.mkdirs();
			nomedia.createNewFile();
		} catch (IOException e1) {
		}
		
		Log.d(sTag, "Initializing Menu");
		// Created here, so the capabilities step later in startup can update the menu only after
		// init has run.
		mSlidingMenuHelper = new SlidingMenuHelper(getResources());

		
		this.mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		// Analytics debug logging is switched on unconditionally.
		mGaInstance.setDebug(true);
		this.mGaTracker = mGaInstance.getTracker(Configuration.getGoogleAnalyticsTrackingId());
		
		this.mInitialized = true;

		return true;
	}

	/**
	 * Prepares Apache HTTP parameters with a 10000 ms connection timeout and a 10000 ms socket
	 * read timeout.
	 */
	private void initCdsAdapter() {
		// Set timeouts for adapter
		// TODO use config value
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	}

	// Search takes longer to return than other rest endpoint
	public void initCdsSearchAdapter() {
		// Set timeouts for adapter
		// TODO use config value
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	}

	public void updateConfiguration(ConfigurationDTO dto)
	{

	}

	/**
	 * Parses a fixed JSON literal with the shared Gson instance; a syntax error is logged and null
	 * is returned, so callers must handle null.
	 */
	public ConfigurationDTO getDefaultConfiguration() {
		String configAsJsonString = "{'update':'2011-03-25 18:05:14','charts':[{'update':'2011-03-25 18:05:14','id':'9'},{'update':'2011-03-25 18:04:59','id':'8'},{'update':'2011-03-25 18:04:33','id':'7'},{'update':'2011-03-16 22:03:56','id':'6'},{'update':'2011-03-16 21:46:39','id':'5'},{'update':'2011-03-07 15:15:13','id':'4'},{'update':'2011-02-07 19:45:07','id':'1'},{'update':'2011-02-07 19:44:59','id':'2'},{'update':'2011-02-07 19:44:59','id':'3'}],'updates':[{'update':'2011-02-14 16:00:00','id':'recommends'},{'update':'2011-03-17 12:41:12','id':'urlMappings'}],'chartGroups':[{'update':'2011-03-25 18:01:32','id':'2'},{'update':'2011-03-07 15:12:59','id':'1'}],'APIVersion':'0.0.1','genreGroups':[{'update':'2011-02-14 16:00:00','id':'music'}],'cfg':1301090714000,'bannerGroups':[{'update':'2011-03-10 15:53:38','id':'1'}],'compatibleWith':'0.0.1'}";
		ConfigurationDTO dto;

		try {
			dto = GsonFactory.getGson().fromJson(configAsJsonString,
					ConfigurationDTO.class);
		} catch (JsonSyntaxException jsonException) {
			Log.e(sTag, "Configuration error: " + jsonException.getMessage());
			dto = null;
		}

		return dto;

	}
    
    /**
     * True only when an active network exists, airplane mode is off (an unset setting counts as
     * off) and the active network is of mobile type.
     */
    public boolean usingMobile(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final boolean result=((cm.getActiveNetworkInfo()!=null) && 
                (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0) && 
                (cm.getActiveNetworkInfo().getType()== ConnectivityManager.TYPE_MOBILE)); 
        return result;
    }

    /**
     * True only when an active network exists and its type is Wi-Fi; no active network gives
     * false.
     */
    public boolean usingWifi(){
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo()!=null){
            if (cm.getActiveNetworkInfo().getType()!= ConnectivityManager.TYPE_WIFI)
                result = false;
        }
        else
            result = false;
        
        return result;
    }
    
    /**
     * Asks WifiManager to switch the radio on or off.
     */
    public void setWifi(boolean value){
    	WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	wm.setWifiEnabled(value);
    }
    
	/**
	 * Synchronized so concurrent first callers do not build two databases; the manager is always
	 * created together with the database it wraps.
	 */
	public synchronized void initDownloadsDB() {
		if (mDownloadsDB == null) {
			mDownloadsDB = new DownloadsDB(getApplicationContext());
			mDownloadsManager = new DownloadsManager(mDownloadsDB, this);
		}
	}

	/**
	 * Closes and drops only the database; the next getDownloadsDB or getDownloadsManager call
	 * builds a new database and a new manager.
	 */
	@Deprecated
	public void closeDownloadsDB() {
		if (mDownloadsDB != null) {
			mDownloadsDB.closeDB();
			mDownloadsDB = null;
		}
	}

	/**
	 * Calls initDownloadsDB first, so the result is never null.
	 */
	public DownloadsDB getDownloadsDB() {
		initDownloadsDB();
		return this.mDownloadsDB;
	}
	
	/**
	 * Same lazy creation as getDownloadsDB, so the manager always exists.
	 */
	public DownloadsManager getDownloadsManager()
	{
		initDownloadsDB();
		return this.mDownloadsManager;
	}
	
	public LwmDatabaseAdapter getMusicDatabaseAdapter()
	{
		return this.mAdapter;
	}
	
	public MusicDatabaseMediator getMusicDatabaseMediator()
	{
		return this.mMusicDatabaseMediator;
	}

	public Track getDownloadedTrackByItemID(String itemID) {
		return mAdapter.getTrackByItemID(itemID);
	}

	public void setDebugMode(boolean debugMode)
	{
		this.mIsDebugMode = debugMode;
	}

	public boolean isDebugMode()
	{
		return mIsDebugMode;
	}


	private void setUserCredentialStrategy(UserCredentialStrategy strategy)
	{
		this.mUserCredentialStrategy = strategy;
	}
	/**
	 * A null strategy triggers a full loadConfiguration, which also rebuilds the authentication
	 * strategy, resets the app mode and may throw IllegalStateException.
	 */
	public UserCredentialStrategy getUserCredentialStrategy()
	{
		if (this.mUserCredentialStrategy == null)
		{
			// application failed initialization somehow. DOH.
			loadConfiguration();
		}
		return this.mUserCredentialStrategy;
	}


	private void setAuthenticationStrategy(AuthenticationStrategy authenticationStrategy)
	{
		this.mAuthenticationStrategy = authenticationStrategy;
	}
	/**
	 * Shares the lazy reload of getUserCredentialStrategy, with the same side effects.
	 */
	public AuthenticationStrategy getAuthenticationStrategy()
	{
		if (this.mAuthenticationStrategy == null)
		{
			// application failed initialization somehow. DOH.
			loadConfiguration();
		}
		return this.mAuthenticationStrategy;
	}

	/**
	 * True when the store did not initialise, unless the user is UNKNOWN_USER and unauthenticated
	 * use is allowed. For example, a startup that stopped after marking UNKNOWN_USER with
	 * unauthenticated use allowed gives false, and a completed store initialisation always gives
	 * false.
	 */
	public boolean isRestartAppRequired()
	{
		return !mStoreInitialized &&
				!(this.mUserState == UserState.UNKNOWN_USER
					&& Configuration.allowUnauthenticatedUser());
	}

	public boolean isUserAuthenticated()
	{
	    return this.mUserState == UserState.AUTHENTICATED;
	}

	public boolean isInitialized()
	{
		return mInitialized;
	}

	public boolean isStoreInitialized()
	{
		return mStoreInitialized;
	}

	/**
	 * Synchronized lazy creation so callers on any thread get one shared downloader.
	 */
	public synchronized ImageDownloader getImageDownloader()
	{
		if (mDownloader == null)
		{
			mDownloader = new ImageDownloader(getContentResolver());
		}
		return mDownloader;
	}

	public AppMode getAppMode()
	{
		return mAppMode;
	}
	
	/**
	 * true selects RINGBACK_TONES; false restores FULL_TRACK_MUSIC.
	 */
	@Deprecated
	public void setRBTMode(boolean value) {
		if(value) {
			mAppMode.setContentMode(AppMode.ContentMode.RINGBACK_TONES);	
		} else { 
			mAppMode.setContentMode(AppMode.ContentMode.FULL_TRACK_MUSIC);
		}
	}	
	@Override
	public LwmPlayer getLwmPlayer()
	{
	    return mLwmPlayer;
	}

	public interface INetworkRoamingResponder {
		public void accepted();
		public void declined();
	}

	public boolean isUserAcceptedRoaming() {
		return userAcceptedRoaming;
	}

	public void setUserAcceptedRoaming(boolean userAcceptedRoaming) {
		this.userAcceptedRoaming = userAcceptedRoaming;
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount or a missing card gives false.
	 */
	public boolean isSDCardMounted() {
		// Check to make sure sd card is mounted and writable
		Log.d(sTag,"External storage state: " + Environment.getExternalStorageState());
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public AlbumArtClickListener getPreviewState() {
		return mPreviewState;
	}

	public void setPreviewState(AlbumArtClickListener mPreviewState) {
		this.mPreviewState = mPreviewState;
	}

	/**
	 * true switches to RING_TONES through the type mapping; false leaves the mode unchanged.
	 */
	@Deprecated
	public void setRingToneMode(boolean value) {
		if (value) {
			mAppMode.setContentItemType(ContentItemType.RING_TONE);	
		} 
		
	}

	/**
	 * getNetworkOperator returns the operator's numeric code string; whatever it returns first,
	 * including an empty string, stays cached because only null triggers another lookup.
	 */
	public String getCarrier() {
		if (mCarrier == null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mCarrier = tm.getNetworkOperator();
		}
		return mCarrier;
	}

	/**
	 * Instances hold the current content and transaction mode, while the static maps link each
	 * supported mode to its ordered item types and each type back to its mode.
	 */
	public static class AppMode implements Cloneable
	{
	    public enum ContentMode
	    {
	    	FULL_TRACK_MUSIC, // Standard music mode (Albums and Tracks only)
	    	RING_TONES, // Ring Tone discography
	    	RINGBACK_TONES, // Ringback tone "discography"
	    	GAMES // Games Discography
	    }
	    
	    public enum TransactionMode
	    {
	    	PURCHASE,
	    	SUBSCRIPTION,
	    	COMBINED
	    }
	    
		/**
		 * Ordered sets keep the declaration order given in the static block, which
		 * getDefaultCatalogItemType relies on.
		 */
		private static Map<ContentMode, LinkedHashSet<ContentItemType>> mContentMapping = new EnumMap<ContentMode, LinkedHashSet<ContentItemType>>(ContentMode.class);
		/**
		 * Reverse lookup from an item type to its mode; a type listed under two modes would map to
		 * the one registered last.
		 */
		private static Map<ContentItemType, ContentMode> mTypeMapping = new EnumMap<ContentItemType, ContentMode>(ContentItemType.class);
		
		/**
		 * GAMES gets no mapping, so setContentMode rejects it and getContentItemTypes fails for
		 * it.
		 */
		static
		{
			// There is a natural type of ordering here for the mapping,
			// the first content type for the content mode is considered "primary"
			createMappingData(ContentMode.FULL_TRACK_MUSIC, ContentItemType.TRACK, ContentItemType.ALBUM);
			createMappingData(ContentMode.RING_TONES, ContentItemType.RING_TONE);
			createMappingData(ContentMode.RINGBACK_TONES, ContentItemType.RINGBACK_TONE);
		}
		
		/**
		 * Rejects a mode with no types, then fills both maps for the given mode.
		 */
		private static void createMappingData(ContentMode mode, ContentItemType... catalogItemTypes)
		{
			if (catalogItemTypes.length == 0)
			{
				throw new IllegalArgumentException("Each mode must have at least one type associated. " + mode.name());
			}
			
			mContentMapping.put(mode, createLinkedHashSet(catalogItemTypes));
			
			for(ContentItemType catalogItemType : catalogItemTypes)
			{
				mTypeMapping.put(catalogItemType, mode);
			}
		}

		private static LinkedHashSet<ContentItemType> createLinkedHashSet(
				ContentItemType... catalogItemTypes)
		{
			LinkedHashSet<ContentItemType> linkedHashSet = new LinkedHashSet<ContentItemType>();
			linkedHashSet.addAll(Arrays.asList(catalogItemTypes));
			return linkedHashSet;
		}

		/**
		 * Returns the union of the mapped types; for example FULL_TRACK_MUSIC and RING_TONES
		 * together give TRACK, ALBUM and RING_TONE, iterated in the enum's declaration order.
		 */
		public static EnumSet<ContentItemType> getContentItemTypes(Set<ContentMode> modes)
		{
			EnumSet<ContentItemType> types = EnumSet.noneOf(ContentItemType.class);
			
			for (ContentMode contentMode : modes)
			{
				// we assume that everything is listed in mContentMapping
				// if not, then a null (NPE) is pretty appropriate here anyway
				types.addAll(mContentMapping.get(contentMode));
			}
			
			return types;
		}
		
		/**
		 * Switches to the mode that owns the type, for example ALBUM selects FULL_TRACK_MUSIC; a
		 * type with no mapping, such as RINGBACK_TONE's absent counterparts, is only logged and
		 * the mode stays as it was.
		 */
		public void setContentItemType(ContentItemType catalogItemType)
		{
			ContentMode contentMode = mTypeMapping.get(catalogItemType);
			if (contentMode == null)
			{
				Log.i(sTag, catalogItemType.name() + " has no mode mapping.");
			}
			else
			{
				setContentMode(contentMode);
			}
		}
				
		/**
		 * Null until a mode is set; getDefaultCatalogItemType and getCatalogItemType need it set
		 * first.
		 */
		private ContentMode mContentMode;
		private TransactionMode mTransactionMode;

		/**
		 * Converts through the constant's name within the same enum, so it returns the same value
		 * as getDefaultCatalogItemType.
		 */
		@Deprecated
		public ContentItemType getCatalogItemType()
		{
			// Legacy technique to convert between old ContentItemType and new standardized one.
			return ContentItemType.valueOf(getDefaultCatalogItemType().name());
		}
		
		/**
		 * Takes the first element of the ordered set, so FULL_TRACK_MUSIC gives TRACK rather than
		 * ALBUM.
		 */
		public ContentItemType getDefaultCatalogItemType()
		{
			// the first type included on each mapping is considered the "primary"
			return mContentMapping.get(this.mContentMode).iterator().next();
		}
		
		public ContentMode getContentMode()
		{
			return this.mContentMode;
		}

		/**
		 * Null and unmapped modes throw IllegalArgumentException before the field changes, so the
		 * stored mode is always one with a mapping.
		 */
		public void setContentMode(ContentMode contentMode)
		{
			if (contentMode == null)
			{
				throw new IllegalArgumentException("Content mode cannot be set to null.");
			}
			if (!mContentMapping.containsKey(contentMode))
			{
				throw new IllegalArgumentException("Content mode not supported. " + contentMode.name());
			}
			
			this.mContentMode = contentMode;
		}
		

		/**
		 * Rental mode forces SUBSCRIPTION whatever mode is stored; otherwise the stored value,
		 * possibly null, is returned.
		 */
		public TransactionMode getTransactionMode()
		{
			if (Configuration.isRentalModeEnabled())
			{
				// override
				return TransactionMode.SUBSCRIPTION;
			}
			
			return mTransactionMode;
		}
		
		protected void setTransactionMode(TransactionMode transactionMode)
		{
			mTransactionMode = transactionMode;
		}
		
		/**
		 * A shallow copy is enough because both fields are enum values; since the class implements
		 * Cloneable, the catch branch that would return null is not reached.
		 */
		@Override
		public Object clone()
		{
			Object copy = null;
			
			try
			{
				copy = super.clone();
			} catch (CloneNotSupportedException e)
			{
				Log.w(sTag, "clone failed.", e);
			}
			
			return copy;
		}
		
		/**
		 * Copies both fields into this existing instance, so an object held by a final reference,
		 * like the app's mAppMode, can take another mode's state.
		 */
		public void copyState(AppMode appMode)
		{
			this.mContentMode = appMode.mContentMode;
			this.mTransactionMode = appMode.mTransactionMode;
		}
	}
	
	public String getCulture() {
		return mCulture;
	}

	public void setCulture(String mCulture) {
		this.mCulture = mCulture;
	}

	private String mCulture;

	/**
	 * Inner, non-static class, so creating one needs an application instance; it just pairs a name
	 * with a checked flag.
	 */
	public class AdvancedSearchItem {
		public String mName;
		public boolean mIsChecked;
		
		public AdvancedSearchItem(String value, boolean isChecked) {
			mName = value;
			mIsChecked = isChecked;
		}
	}
	
	/**
	 * A take-once read: the entry is removed, so a second call with the same key returns null. For
	 * example, storing an album under "album" and reading it twice gives the album, then null.
	 */
	public Object getCurrentItemBeingPurchased(String key)
	{
		Object item = mCurrentPurchaseItems.get(key);
		mCurrentPurchaseItems.remove(key);
		return item;
	}
	
	/**
	 * Replaces any item already stored under the same key.
	 */
	public void setCurrentItemBeingPurchased(String key, Object obj)
	{
		mCurrentPurchaseItems.put(key, obj);
	}

	
	/**
	 * Runs the whole startup on a background thread; UI work is posted to the launching activity
	 * and the thread blocks until the user answers, while a network checker runs beside the online
	 * steps.
	 */
	private class StartupTask implements Runnable
	{
		/**
		 * Lets status updates through unchanged, but only the first of onError, onCancelled and
		 * onComplete reaches the real listener. For example, when init fails with a FATAL error, a
		 * later onComplete from the same run is dropped.
		 */
		private class ListenerGuard implements StartUpListener
		{
			private boolean mFinalResponseSent = false;
			private final StartUpListener mListener;
			
			public ListenerGuard(StartUpListener listener)
			{
				mListener = listener;
			}
			
			/**
			 * Not guarded or synchronized, so status updates pass even after a final outcome.
			 */
			public void onStatusUpdate(String status)
			{
				mListener.onStatusUpdate(status);
			}

			public synchronized void onError(ErrorType errorType, String message)
			{
				if (!mFinalResponseSent)
				{
					mFinalResponseSent = true;
					mListener.onError(errorType, message);
				}
			}
			
			public synchronized void onCancelled()
			{
				if (!mFinalResponseSent)
				{
					mFinalResponseSent = true;
					mListener.onCancelled();
				}
			}
			
			public synchronized void onComplete()
			{
				if (!mFinalResponseSent)
				{
					mFinalResponseSent = true;
					mListener.onComplete();
				}
			}
		}
		
		/**
		 * setMessage resets the flag to false, so each message lets startup go on only when the
		 * user chooses to continue; the no-network and exit answers leave it false, which stops
		 * the message loop.
		 */
		private class SplashAlertUserInteraction extends UserInteraction
		{
			// click on buttons triggers a notify, continue triggers initialization
			protected boolean continueInitialization = true;
			private Message mMessage;

			public void setMessage(Message message)
			{
				this.mMessage = message;
				this.continueInitialization = false;
			}
			
			@Override
			public void run()
			{
				// Runs on the UI thread; each responder path must call actionCompleted to release
				// the waiting startup thread.
				SplashMessageHelper.showMessage(mMessage,
						LwmMusicStoreApp.this, mActivity,
						new SplashMessageHelper.SplashMessgeDialogResponder()
						{
							@Override
							public void continueApp()
							{
								continueInitialization = true;
								actionCompleted();
							}

							@Override
							public void continueAppWithoutNetwork()
							{
								Log.d(sTag, "continueAppWithoutNetwork");
								// Reports SERVICE_OUTAGE with the message body; the guard makes
								// this the final outcome of the startup.
								mListener.onError(StartUpListener.ErrorType.SERVICE_OUTAGE, mMessage.getBody());
								actionCompleted();
							}

							@Override
							public void exitApp()
							{
								mListener.onCancelled();
								actionCompleted();
							}

						});
			}
		}

		/**
		 * Polls every 1000 ms until cancelled; the first time no network is available it reports a
		 * NETWORK error through the guard and stops, which also makes that error the final startup
		 * outcome.
		 */
		private final class NetworkCheckerThread extends Thread
		{
			private boolean cancelled = false;

			public void run()
			{
				try
				{
					// try at 1 second intervals
					while (!isCancelled())
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							// An interrupted sleep is only printed; the loop keeps polling.
							e.printStackTrace();
						}

						if (!isNetworkAvailable())
						{
							mListener.onError(StartUpListener.ErrorType.NETWORK, getResources()
									.getString(R.string.network_unavailable));
							break;
						}
					}
				} finally
				{
					// Clearing the field lets a later startNetworkChecker start a new thread,
					// whether this one was cancelled or stopped on a lost network.
					Log.d(sTag, "Network checker stopping.");
					
					// we may be done, so we forget about the instance. (we
					// don't
					// know if this was at cancel, or when network went bad).
					mNetworkChecker = null;
				}
			}
			
			public boolean isCancelled()
			{
				return this.cancelled;
			}
			
			public void cancel()
			{
				this.cancelled = true;
			}
		}

		
		private final Activity mActivity;
		private final ListenerGuard mListener;
		/**
		 * Written by the task thread and cleared by the checker thread itself when it ends.
		 */
		private NetworkCheckerThread mNetworkChecker;
		
		public StartupTask(Activity activity, StartUpListener listener)
		{
			this.mActivity = activity;
			// Wrapped so every path below can report without checking whether another outcome was
			// already sent.
			this.mListener = new ListenerGuard(listener);
		}

		public Activity getActivity()
		{
			return this.mActivity;
		}
		
		@Override
		public void run()
		{
	    	// Resets exit and background state before anything else, so a restart after exit or
	    	// after the app was backgrounded begins fresh.
	    	LwmMusicStoreApp.this.mExited = false; //TODO: refactor this to a more reasonable manner.
	    	LwmMusicStoreApp.this.stopActivityTransitionTimer();
	    	LwmMusicStoreApp.this.mWasInBackground = false;
	    	
			// Forcibly clean up old temp image data.
			BitmapFileCache.getInstance().clearExpiredLocalCache();
			
			// We require a media card
			if (!LwmMusicStoreApp.this.isSDCardMounted())
			{
				this.mListener.onError(StartUpListener.ErrorType.MISSING_SD_CARD, LwmMusicStoreApp.this.getResources().getString(R.string.sd_card_not_mounted));
			}
			else if (!Constants.isSpaceAvailable(10485760L))
			{
				// The free-space threshold is 10485760, which is 10 × 1024 × 1024.
				this.mListener.onError(StartUpListener.ErrorType.INSUFFICIENT_SPACE, LwmMusicStoreApp.this.getResources().getString(R.string.sd_card_insufficient_space));
			}
			else
			{
				try
				{
					// A failure here is reported as FATAL, but the network steps below still run;
					// the guard drops their later outcomes.
					init();
				} catch (SQLException e)
				{
					Log.e(sTag, "Error initializing app.", e);
					mListener.onError(StartUpListener.ErrorType.FATAL, e.getMessage());
				} catch (RuntimeException e)
				{
					Log.e(sTag, "Error initializing app.", e);
					mListener.onError(StartUpListener.ErrorType.FATAL, e.getMessage());
				}
				
				if (!isNetworkAvailable())
				{
					mListener.onError(StartUpListener.ErrorType.NETWORK, getResources()
							.getString(R.string.network_unavailable));
				}
				else
				{
					// The checker watches the network while the following steps run and is stopped
					// in the finally block whatever happens.
					startNetworkChecker();
					
					try
					{
						// Each step returns false after reporting its own outcome or after the
						// user declines, so onComplete is sent only when all three succeed.
						if (retrieveSplashAlerts())
						{
							if (retrieveStoreConfiguration())
							{
								if( this.initializeStorefrontData())
								{
									mListener.onComplete();
								}
							}
						}
					} catch (InterruptedException e)
					{
						Log.e(sTag, "Initialization failed: ", e);
						mListener.onError(StartUpListener.ErrorType.FATAL, e.getMessage());
					} catch (RuntimeException e)
					{
						Log.e(sTag, "Initialization failed: ", e);
						mListener.onError(StartUpListener.ErrorType.FATAL, e.getMessage());
					}
					finally
					{
						this.stopNetworkChecker();
					}
				}
			}

			synchronized (LwmMusicStoreApp.this)
			{
				// Cleared under the same lock as doApplicationStartup uses, so a new startup can
				// begin once this one ends.
				mStartupTask = null;
			}
		}
		
		/**
		 * Fetches splash messages and shows them one by one, blocking until each is answered. An
		 * empty array keeps the default true, so startup continues; for two messages where the
		 * user continues on the first and exits on the second, onCancelled is sent and false is
		 * returned. The catch takes every Exception, so a failed fetch and an interruption while
		 * waiting both let startup continue.
		 */
		private boolean retrieveSplashAlerts() throws InterruptedException
		{
			SplashScreenConfig splashScreenConfig = Configuration.getSplashScreenConfig();
			boolean result;
			
			try
			{				
				
				Message[] messages = GetMessagesRequest.newRequest()
						.config(splashScreenConfig)
						.build().execute();
				

				
				SplashAlertUserInteraction action = new SplashAlertUserInteraction();
				
				for (Message message : messages)
				{
					action.setMessage(message);
					waitOnUserInteraction(action);
					
					if (!action.continueInitialization)
					{
						// discontinue processing messages, if user waived off
						// any one
						break;
					}
				}
				
				result = action.continueInitialization;
			} catch (Exception e)
			{
				// errors retrieving the messages do not stop the startup
				Log.i(sTag, "Error retrieving splash messages.", e);
				result = true;
			}
			
			return result;
		}
		
		/**
		 * Authenticates when configuration requires it, then asks for terms, then, for an
		 * authenticated user, loads the rental key, capabilities, credits, subscriptions and
		 * library. Authentication errors that the strategy can handle restart the whole method by
		 * recursion; true means the caller may send onComplete.
		 */
		private boolean initializeStorefrontData() throws InterruptedException
		{

			boolean success = false;
			
			this.loadUrlMapping();
			
			// When authentication is not required the user state is left as it was, so the user
			// branch below depends on an earlier state or on unauthenticated use being allowed.
			if (Configuration.isAuthenticationRequiredAtStartup())
			{
				AuthenticationStrategy authenticationStrategy = getAuthenticationStrategy();
				
				try
				{				
					Map<String, String> userCreds = authenticationStrategy.getUserCredentials(mActivity);
					UserAction action = new UserAction(Configuration.getStorefrontConfig());
		
					mUser = action.requestUserData(userCreds);
					mUserState = UserState.AUTHENTICATED;
				}
				catch (UserCancelledException e)
				{
					// The cancel and credential error branches report without returning, so the
					// terms step still runs; any outcome it sends afterwards is dropped by the
					// guard.
					mListener.onCancelled();
				}
				catch (AuthenticationException e)
				{
					mListener.onError(StartUpListener.ErrorType.FATAL, e.getMessage());
				}
				catch (UserCredentialException e)
				{
					mListener.onError(StartUpListener.ErrorType.FATAL, e.getMessage());
				}
				catch (EnhancedHttpResponseException e)
				{
					ErrorResponse errorResponse = e.getErrorResponse();
					ErrorCode code = errorResponse.getCode();
					
					Log.w(sTag, code + ": " + errorResponse.getSummary() + "; " + errorResponse.getDescription(), e);
					// Codes other than the two authentication errors, or a strategy that cannot
					// handle the error, fall through to the general handling below.
					switch(code)
					{
					case AUTHENTICATION_ERROR:
					case AUTHENTICATION_TOKEN_EXPIRED:
						// we may be able to re-authenticate
						if (getAuthenticationStrategy().handleAuthenticationError(code.name()))
						{
							return initializeStorefrontData();
						}
					}
					
					// normal handling --> errors
					if (Configuration.allowUnauthenticatedUser())
					{
						// Startup goes on without a user when unauthenticated use is allowed.
						mUserState = UserState.UNKNOWN_USER;
					}
					else
					{
						mListener.onError(StartUpListener.ErrorType.FATAL, StorefrontErrorHelper.getErrorText(e, getResources()));
						return success;
					}
				}
				catch (Exception e)
				{
					Log.e(sTag, "Error authenticating", e);
					mListener.onError(StartUpListener.ErrorType.FATAL, e.getMessage());
					return success;
				}
			}
			
			// user terms if necessary
			if (this.handleTerms())
			{
				// handle user-based requests
				if (isUserAuthenticated())
				{
					try
					{
						// The rental key is requested only in rental mode when none is stored; a
						// null key ends startup with REQUIRES_ACTIVATION.
						if (Configuration.isRentalModeEnabled() 
							&& Preferences.getRentalDatabaseKey() == null)
						{
							String rentalDatabaseKey = getSubscriptionChecker().getRentalDatabaseKey(mActivity);
							
							if (rentalDatabaseKey == null)
							{
								mListener.onError(StartUpListener.ErrorType.REQUIRES_ACTIVATION, "Password is null.. Activation is required.");
								return success;
							}
							else
							{
								KeyEncryptionHelper.init(rentalDatabaseKey);
							}
						}

						
						GetCapabilitiesRequest request = GetCapabilitiesRequest.request()
								.config(Configuration.getStorefrontConfig())
								.build();
						
						// Capabilities fetched with the current credentials update Configuration
						// before the menu reads its enabled modes, so these two lines must stay in
						// this order.
						Configuration.updateWithCapabilities(request.execute(getAuthenticationStrategy().getUserCredentials()));
						mSlidingMenuHelper.updateWithCapabilities(Configuration.getEnabledModes());
						
						// Credits are refreshed for every storefront ID except 53.
						if( Configuration.getStorefrontID() != 53 )
						    getCreditStore().refreshCredits();
						
						getSubscriptionChecker().updateSubscriptionsCache();
						
						// The repeating subscription refresh alarm is set only in rental mode.
						if( Configuration.isRentalModeEnabled() ) 
							activateSubscriptionCacheAlarm();
						
						getLibrary().loadLibrary();
	
						// Reached only when every step above succeeded, which is the one place the
						// store is marked initialised.
						mStoreInitialized = true;
					}
					catch (UserCancelledException e)
					{
						mListener.onCancelled();
						return success;
					}
					catch (EnhancedHttpResponseException e)
					{
						ErrorResponse errorResponse = e.getErrorResponse();
						ErrorCode code = errorResponse.getCode();
						
						Log.e(sTag, code + ": " + errorResponse.getSummary() + "; " + errorResponse.getDescription(), e);
						switch(code)
						{
						case AUTHENTICATION_ERROR:
						case AUTHENTICATION_TOKEN_EXPIRED:
							// we may be able to re-authenticate
							if (getAuthenticationStrategy().handleAuthenticationError(code.name()))
							{
								return initializeStorefrontData();
							}
						}
						
						// normal handling --> errors
						if (Configuration.allowUnauthenticatedUser())
						{
							// This branch does not return, so success becomes true below; the
							// onComplete sent by run afterwards is then dropped by the guard.
							mListener.onError(StartUpListener.ErrorType.REQUIRES_ACTIVATION, "");
						}
						else
						{
							mListener.onError(StartUpListener.ErrorType.FATAL, StorefrontErrorHelper.getErrorText(e, getResources()));
						}
					}
					catch (Exception e)
					{
						Log.e(sTag, "Error initializing subscriptions and credits", e);							
						mListener.onError(StartUpListener.ErrorType.FATAL, e.getMessage());
						return success;
					}
				}
				else if (Configuration.allowUnauthenticatedUser())
				{
					// startup, but indicate that an activation is required
					getLibrary().loadLibrary();
					// The library still loads for an unauthenticated user; success stays true, but
					// the guard drops the later onComplete. A user who is neither authenticated
					// nor allowed in reaches success with no error reported, so onComplete is
					// sent.
					mListener.onError(StartUpListener.ErrorType.REQUIRES_ACTIVATION, "");
				}
				
				success = true;
			}
			
			return success;
		}

		/**
		 * The action's monitor is held before the job is posted, so the UI thread's synchronized
		 * actionCompleted cannot notify before wait starts; it blocks until wait releases the
		 * monitor. The caller must not be the UI thread, or the wait blocks the thread that has to
		 * deliver the notify.
		 */
		protected void waitOnUserInteraction(UserInteraction action)
				throws InterruptedException
		{
			synchronized (action)
			{
				mActivity.runOnUiThread(action);

				action.wait();
			}
		}

		/**
		 * Same handshake as waitOnUserInteraction, with a private lock object that the posted
		 * Runnable notifies after running the action.
		 */
		protected void waitOnUIThreadCompute(final Runnable action)
				throws InterruptedException
		{
			final Object condition = new Object();
			synchronized (condition)
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						action.run();

						synchronized (condition)
						{
							condition.notify();
						}
					}
				});

				condition.wait();
			}
		}
		
		////
		// Application data initialization

		public boolean retrieveStoreConfiguration()
		{
			Log.i(sTag, "Retrieving store configuration...");

			GetConfigurationRequest request = GetConfigurationRequest.request()
					.config(Configuration.getCatalogConfig())
					.storeID(Configuration.getStorefrontID())
					.build();

			try
			{
				ConfigurationDTO result = request.execute();

				LwmMusicStoreApp.this.updateConfiguration(result);

				try
				{
					PackageInfo pinfo = LwmMusicStoreApp.this.getPackageManager().getPackageInfo(LwmMusicStoreApp.this.getPackageName(), 0);
					int versionCode = pinfo.versionCode;
					return true;
				} catch (PackageManager.NameNotFoundException e)
				{
					return true;
				}
			} catch (HttpResponseException hre)
			{
				Log.e(sTag, String.format("Error getting configuration: %d %s", hre.getStatusCode(), hre.getMessage()));

				mListener.onError(StartUpListener.ErrorType.NETWORK, getResources().getString(R.string.network_unavailable));
			}
			catch (ClientProtocolException cpe)
			{
				Log.e(sTag, "Error getting configuration: %s", cpe);
				mListener.onError(StartUpListener.ErrorType.NETWORK, getResources().getString(R.string.network_unavailable));
			}
			catch (IOException e)
			{
				Log.e(sTag, "Error getting configuration: %s", e);
				mListener.onError(StartUpListener.ErrorType.NETWORK, getResources().getString(R.string.network_unavailable));
			}

			return false;
		}
		
		private void loadUrlMapping()
		{
		}
		
		////
		// Terms and Conditions
		
		public boolean handleTerms() throws InterruptedException
		{
			boolean success;
			if (Terms.termsAcceptanceRequired(mActivity, LwmMusicStoreApp.this))
			{
				success = showTerms();
			}
			else
			{
				success = true;
			}
			
			return success;
		}
		
		/**
		 * A local class holds the answer because the anonymous callbacks cannot assign a captured
		 * local; the value written on the UI thread is visible here because it is written before
		 * actionCompleted and read after wait returns on the same monitor.
		 */
		private boolean showTerms() throws InterruptedException
		{
			// holder to return the user's response from the UI thread
			class ReturnValue
			{
				boolean accepted = false;
			}
			final ReturnValue termsResponse = new ReturnValue();
			
			waitOnUserInteraction(new UserInteraction(){
				@Override
				public void run()
				{
					Terms.showTermsRequireAcceptance(mActivity, LwmMusicStoreApp.this, new Terms.TermsDialogResponder()
					{
						@Override
						public void declined()
						{
							// finish the activity
							mActivity.finish();						
							// Declining also finishes the launching activity before the startup
							// thread is released with false.
							termsResponse.accepted = false;
							actionCompleted();
						}

						@Override
						public void accepted()
						{
							termsResponse.accepted = true;
							actionCompleted();
						}
					});
				}
			});
			return termsResponse.accepted;
		}
		
		////
		// Network Checking
		private void startNetworkChecker()
		{
			if (mNetworkChecker == null)
			{
				mNetworkChecker = new NetworkCheckerThread();
				mNetworkChecker.start();
			} else
			{
				Log.w(sTag, "Network checker already running.");

				StackTraceElement[] stackTrace = new Exception()
						.getStackTrace();

				for (int i = 0; i < stackTrace.length; i++)
				{
					Log.d(sTag, "     " + stackTrace[i].toString());
				}

			}
		}

		private void stopNetworkChecker()
		{
			// Read once into a local because the checker thread sets the field to null when it
			// ends. Cancelling only sets a flag, so the thread exits after its current sleep of up
			// to 1000 ms.
			NetworkCheckerThread checker = mNetworkChecker;
			if (checker != null)
			{
				checker.cancel();
			} else
			{
				// TODO put detailed error info here
				Log.w(sTag, "Network checker not running.");

				StackTraceElement[] stackTrace = new Exception()
						.getStackTrace();

				for (int i = 0; i < stackTrace.length; i++)
				{
					Log.d(sTag, "     " + stackTrace[i].toString());
				}

			}
		}
	}
	/**
	 * Needs init to have built the menu helper.
	 */
	public List<SlidingMenuItem> getMenuItems()
	{
		return mSlidingMenuHelper.getMenuItems();
	}

	public PlayerItem getPlayerItem()
	{
		return mSlidingMenuHelper.getPlayerItem();
	}
	
	/**
	 * Needs init to have created the tracker.
	 */
	public void trackEvent(TrackableEvent event)
	{
		this.mGaTracker.sendEvent(event.getCategory(), event.getAction(), event.getLabel(), event.getValue());
	}
	
	/**
	 * Uses request code 0 and FLAG_UPDATE_CURRENT, so repeated calls reuse one PendingIntent and
	 * AlarmManager replaces the earlier alarm instead of adding one. The first broadcast fires now
	 * and then every 60000 × refresh rate ms, for example 15 gives 900000 ms, waking the device.
	 */
	public void activateSubscriptionCacheAlarm()
	{
		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(this, SubscriptionCacheReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * Configuration.getSubscriptionRefreshRate(),
				pendingIntent);
	}
	
	/**
	 * Receives the outcome of the application startup.
	 */
	public interface StartUpListener
	{
		/**
		 * FATAL, NETWORK and the others are final outcomes; the guard lets only the first one
		 * through per startup.
		 */
		public enum ErrorType
		{
			FATAL, MISSING_SD_CARD, NETWORK, REQUIRES_ACTIVATION, INSUFFICIENT_SPACE, SERVICE_OUTAGE
		}

		public void onStatusUpdate(String status);
		public void onError(ErrorType errorType, String msg);
		public void onCancelled();
		public void onComplete();
	}
	
	/**
	 * Invoked on the UI thread with the activity chosen by runOnForegroundActivity.
	 */
	public interface UIAction
	{
		public void run(Activity activity);
	}
	
	private enum UserState
	{
	    UNKNOWN_STATE,
		AUTHENTICATED,
		UNKNOWN_USER;
	}
	
	/**
	 * Only sets the flag that isExited reports; the next startup clears it again.
	 */
	public void exit() 
	{
		Log.d(sTag, "Exiting app.");
		
		this.mExited = true;
	}
	
	public boolean isExited() 
	{
		return mExited;
	}

	/**
	 * Null until startup authentication has loaded the user's data.
	 */
	public User getUser_2()
	{
		return this.mUser;
	}
	

}
