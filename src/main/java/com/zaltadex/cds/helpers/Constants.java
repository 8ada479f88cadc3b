/*
 * Collects the app's shared constants: preference file and key names, intent extra keys, int
 * message and error codes, media file extensions and external storage paths. It also holds a
 * little mutable static state: the buy label, the cache, permanent cache and downloads paths, and
 * a stored player intent. The path setters need a Context and must run before their getters return
 * anything but null. Static helpers read and write the session token in the PREFS_NAME
 * preferences, check external storage and free space, reformat date strings, and build music
 * player intents.
 */
package com.zaltadex.cds.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.backwardscompatibility.EnvironmentWrapper;
import com.zaltadex.cds.data.GenericGroupItem;
import com.zaltadex.cds.data.list.chart.GenericListItem;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A collection of constants to eliminate the 'magic number' anti-pattern
 */
public class Constants {

	public final static String SHARED_PREF_NAME_MEMORIZER="com.zaltadex.cds.SharedMemorizer";
	public final static String SHARED_PREF_SHOW_INITIAL_POPUP="show_initial_popup";
	public final static String SHARED_PREF_CHART_GROUP="chart_group";
	
	public final static int THUMBNAIL_IMAGE_WIDTH = 120;
	public final static int HEADER_IMAGE_WIDTH = 120;
    /**
     * Search results load in pages of 50, while other lists use pages of 20.
     */
    public static final int PAGE_SIZE = 20;
    public static final int SEARCH_PAGE_SIZE = 50;

    /**
     * The constants are lowercase, so name() returns and valueOf() expects lowercase text such as
     * "album"; valueOf("Album") throws IllegalArgumentException.
     */
    public enum ContentType {artist, album, track, chart, game, url, rbt}
    public static final long SHUFFLE_SONG_ID = 2;
	public static final long RING_RING_SONGID = 3;
    public final static String BASE_GROUP = "1";


	
	/**
	 * Log tag used by the storage checks below.
	 */
	private static final String sTag = LogHelper.getLogTag(Constants.class);
	
	/**
	 * Returns the current buy label, which is "Buy" until setBuyString replaces it. The value
	 * lives in the static BUTTON_BUY_TEXT, so every later caller in the process sees a change.
	 */
	public static String getBuyString() {
		return BUTTON_BUY_TEXT;
	}
	/**
	 * Replaces the process-wide buy label; nothing in this class restores the default afterward.
	 */
	public static void setBuyString(String buyString) {
		BUTTON_BUY_TEXT = buyString;
	}

	/* Saved extras */
	public static final String ARTIST_EXTRA_KEY = "artist_id";
	public static final String ARTIST_EXTRA_ITEMTYPE = "item_type";
    public static final String ARTIST_EXTRA_IMAGE_URL = "artist_image_url";
	public static final String ALBUM_EXTRA_KEY = "album_id";
	public static final String ALBUM_EXTRA_LABEL = "album_label";
	public static final String ALBUM_EXTRA_UPC = "album_upc";
	public static final String TRACK_EXTRA_KEY = "track_id";
	public static final String EXTRA_KEY_TEXT ="extra_text";
	public static final String SEARCH_EXTRA_QUERY ="search_query";
	public static final String SEARCH_EXTRA_ITEMTYPE = "search_item_type";
	public static final String SEARCH_FILTER = "search_filter";
	public static final String GROUP_EXTRA_KEY = "group_id";
	public static final String PLAYLIST_EXTRA_KEY = "playlist_id";
    public static final String CONTENT_EXTRA_KEY = "item_id";
	public static final String RINGTONE_EXTRA_KEY = "ringtone_key";
	public static final String ACTIVE_TAB_KEY = "active_tab";
	public static final String BANNER_EXTRA_KEY = "banner_id";
	public static final String BANNER_COLLECTION_EXTRA_KEY="banner_collection_id";
	public static final String ACTION_BAR_CURRENT_TAB_EXTRA_KEY="action_bar_current_tab";
	public static final String CHART_EXTRA_KEY="chart_id";
	public static final String CHART_COLLECTION_EXTRA_KEY="chart_collection_id";
	public static final String RBT_EXTRA_KEY="rbt_key";
	public static final String CACHE_EXTRA_KEY="cache_key";
	public static final String FROM_BANNER_EXTRA_KEY="from_banner";
    public static final String TYPE_EXTRA_KEY = "type";

	public static final String RBT_SONG_ID="rbtsongid";
	public static final String RBT_SONG_EXPIRES="rbtsongexpires";
	public static final String RBT_SONG_ARTIST="rbtsongartist";
	public static final String RBT_SONG_TITLE="rbtsongtitle";
	public static final String CALLER_NAME="caller_name";
	public static final String CALLER_ID="caller_id";
	public static final String CALLER_PHONE_NUMBER="caller_phone_number";
	public static final String BUTTON_SAVE_TEXT = "Save";
	/**
	 * Not final, because setBuyString reassigns it at run time.
	 */
	public static String BUTTON_BUY_TEXT = "Buy";
	public static final String RBT_STATUS_ACTIVE = "active";
	public static final String RBT_STATUS_EXPIRED = "expired";
	public static final String RBT_STATUS_TERMINATED = "canceled";
	
	public static final String CURRENT_DEFAULT_SCHEDULE_ID="currentscheduleid";
	public static final String CURRENT_DEFAULT_PLAYRULE_ID="currentplayruleid";
	public static final String CURRENT_DEFAULT_PLAYRULE_ASSET_ID="defaultplayruleassetid";
	public static final String PLAYRULETOCALLERMODE="playruletocallermode";
	public static final String SHUFFLE_LIST="shufflelist";
	
	public static final String EXTRA_DATA_KEY="data_key";
	public static final String TYPE_RINGBACK="Ringback";

	/* ALERT DIALOG RELATED CONSTS */
	public static final String ALERT_DIALOG_TITLE_KEY ="alert_dialog_title";
	public static final String ALERT_DIALOG_MESSAGE_TEXT_KEY ="alert_dialog_message_text";
	public static final String ALERT_DIALOG_MESSAGE_HTML_KEY ="alert_dialog_message_HTML";

	/* Media content download related */
	public static final String MEDIA_MTYPE = "audio/mp4";
	public static final String RECORD_ID = "downloadrecordid";
	public static final String RECORD_STARTTIME = "starttime";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String PURCHASE_URL = "purchase_url";
	public static final String PURCHASE_TYPE = "purchase_type";
	public static final String TICKET_URL = "ticket_url";
	public static final String MEDIA_RECORD_KEY = "media_record";
	public static final String DOWNLOAD_RECORD_KEY = "download_record";
	public static final String REQUEST_CODE_KEY = "request_code";
	public static final String DOWNLOAD_THROGH_WIFI = "download_through_wifi";
    public static final String PURCHASE_ITEM_KEY = "purchase_item";

	public static final String CONTENT_DTO_KEY = "content_dto";
	public static final String SUBSCRIPTION_DTO_KEY = "subscription_dto";
	public static final String PREFERENCES_DOWNLOAD_THROGH_WIFI ="pref_download_through_wifi";

	/* IN APP BILLING RELATED CONSTANTS */
    public static final String STATUS_SUCCESS = "Success";
	public static final String TYPE_SUBSCRIPTION = "subscription";
	public static final String ACTION_SUCCESSFUL_TOPUP_AND_PURCHASE = "successfulTopupAndPurchase";
	public static final String PRE_PURCHASE = "PrePurchase";
	public static final String POST_PURCHASE = "PostPurchase";
	public static final String READY_PURCHASE = "ReadyToPurchase";

	/**
	 * Table Item Types
	 */
	public final static int HEADER_LIST_ITEM = 258;
	public final static int GENERIC_LIST_ITEM = 259;
	
	/**
	 * Left/Right Movement 
	 */
	public final static int MOVE_LEFT = 260;
	public final static int MOVE_RIGHT = 261;
	
	/**
	 * Progress types
	 */
	public static final int GENRES_MODE = 1;
	public static final int SEARCH_MODE = 2;
	
	/**
	 * Dialog ids
	 */
	public static final int DIALOG_ABOUT = 264;
	public static final int DIALOG_PROGRESS = 265;
	public static final int DIALOG_ERROR = 272;
	public static final int DIALOG_TERMS = 274;
	public static final int DIALOG_UPDATE = 273;
	public static final int DIALOG_AOC = 275;
	public static final int DIALOG_HOME_PAGE_CHOOSER = 276;
	
	
	/* Download status codes */
	
	
	public static final int REGISTER_DOWNLOADS_CLIENT = 101;
	
	public static final int UNREGISTER_DOWNLOADS_CLIENT = 102;
	
	public static final int CLIENT_REGISTERED = 103;

	public static final int PAUSE_DOWNLOAD = 104;
	
	public static final int RE_DOWNLOAD = 106;

	public static final int CANCEL_DOWNLOAD = 107;

	public static final int START_AUTHENTICATION = 108;

	public static final int DO_AUTHENTICATION = 109;
	
	public static final int CANCEL_ALL_DOWNLOAD = 110;
	
	public static final int DOWNLOAD_DATA_CLEARED = 111;
	
	public static final int CLEAR_DOWNLOAD_DATA = 112;
	
	public static final int MEDIA_TITLE_NOT_FOUND_ERROR_CODE = 501;
	
	public static final int NETWORK_NOT_AVAILABLE = 502;
	
	public static final int SD_CARD_FULL = 503;
	
	public static final int SD_CARD_READ_ONLY = 504;
	
	public static final int UNKNOWN_ERROR = 505;
	
	public static final int INTERNAL_SERVER_ERROR = 506;
	
	public static final int CDS_ERROR = 507;
	
	public static final int UNKNOWN_RECORD_ID = 508;
	
	public static final int LOGIN_ERROR = 509;
	
	public static final int DOWNLOAD_FEE_NOT_PAID_ERROR = 510;

	public static final int RECORD_INSERT_FAILED_ERROR = 206;

    /**
     * The two notification IDs differ, so posting one notification does not replace the other on
     * Android.
     */
    public static final int NOTIFICATION_ID__AUTH = 1;

	public static final int CANNOT_PLAY_DRM_CONTENT = 600;

	public static final int NOTIFICATION_ID__DOWNLOAD_FAILED = 2;

	/**
	 * Computed once when the class loads, as the public music directory plus "lwmedia" joined by
	 * buildPath. Later changes to storage mounting are not reflected.
	 */
	public final static String MEDIA_PATH = buildPath(
			EnvironmentWrapper.getExternalStoragePublicDirectory(EnvironmentWrapper.DIRECTORY_MUSIC),
			"lwmedia");
	
	/**
	 * Rooted at the external storage directory rather than the music directory, which gives
	 * <root>/lwmedia/music.
	 */
	public final static String DRM_MEDIA_PATH = buildPath(
			EnvironmentWrapper.getExternalStorageDirectory(),
			"lwmedia", "music");

	public final static String UPDATE_PATH = buildPath(Environment.getExternalStorageDirectory(),"download");
   
    public static final String MEDIA_EXT_MP3 = ".mp3";
    public static final String MEDIA_EXT_MP4 = ".mp4";
    public static final String MEDIA_EXT_KOZ = ".koz";
    public static final String MEDIA_EXT_3GP = ".3gp";
    public static final String MEDIA_EXT_APK = ".apk";
    
    
    public static final String PLATFORM_DAIUS = "daius";

    public static final Uri PROVIDER_GAMES_URI = Uri.parse("content://com.zaltadex.musicstore/media/games");
    
    // The minimum number of tracks that an album must have to be considered to be an album and not a single
    public static final Integer ALBUM_MIN_TRACK_COUNT = 4; 
    
    /**
     * These three paths stay null until the matching set...Path(Context) method runs, so a getter
     * called first returns null.
     */
    private static String cachePath;
    private static String cachePermPath;
    private static String downloadsPath;
	/**
	 * Holds whatever intent setPlayerIntent last stored, and is null until then.
	 */
	private static Intent mPlayerIntent=null;

	public static String MULTIPLE_SELECTION_VIEW="multipleselection";
    
	/**
	 * Keeps only ASCII letters, digits and spaces, then trims the result; for example "Ab+9 /x="
	 * becomes "Ab9 x". A null argument throws NullPointerException at replaceAll.
	 */
	public static String getEncodedString(String base64encodedString) {
		base64encodedString=base64encodedString.replaceAll("[^a-zA-Z0-9 ]", "");
		return base64encodedString.trim();
	}
	
	/**
	 * Reads the JSESSIONID entry from the PREFS_NAME file opened in private mode (0), and returns
	 * null if no token was ever stored.
	 */
	public static String getSessionToken(Context context) {
		String sessionToken=null;
		SharedPreferences userDetails = context.getSharedPreferences(Constants.PREFS_NAME, 0);
		sessionToken=userDetails.getString("JSESSIONID", null);
		return sessionToken;
	}
	
	
	/**
	 * commit() writes synchronously, so a getSessionToken call made right after sees the new
	 * value. Passing null leaves getSessionToken returning null.
	 */
	public static void setSessionToken(Context context,String sessionToken) {
		SharedPreferences userDetails = context.getSharedPreferences(Constants.PREFS_NAME, 0);
		SharedPreferences.Editor sessionPrefEditor = userDetails.edit();
		sessionPrefEditor.putString("JSESSIONID", sessionToken);
		sessionPrefEditor.commit();
	}

    /**
     * The shared preferences file name
     */
    public static final String PREFS_NAME = "LWMMUSICSTORE";
    
    /* Application preferences */
    public static final String APP_PREFS_NAME = "LwmPrefsFile";

	public static final String bannerDto="BannerDto";

    public static final String sharedDto="SharedDto";

    /**
     * Recommendation categories names
     */
    public static final GenericGroupItem[] RECOMMENDATIONS_CATEGORIES = new GenericGroupItem[] {
	        new GenericGroupItem("tracks","Tracks.", false),
	};
	/**
	 * Holds one empty inner array, which matches the single entry of RECOMMENDATIONS_CATEGORIES by
	 * count.
	 */
	public static final GenericListItem[][] RECOMMENDATIONS_CATEGORIES_CHILDREN = new GenericListItem[][] {
	        new GenericListItem[]{}
	};
	
    public static String getCachePath() {
		return cachePath;
	}


    /**
     * Sets the path to <external storage>/Android/data/<package>/cache. The permanent cache and
     * downloads setters below follow the same pattern with "permcache" and "apps".
     */
    public static void setCachePath(Context context) {
		Constants.cachePath = buildPath(Environment.getExternalStorageDirectory(), "Android", "data", context.getPackageName(), "cache");
	}

    public static String getPermanentCachePath() {
        return cachePermPath;
    }

    public static void setPermanentCachePath(Context context) {
        Constants.cachePermPath = buildPath(Environment.getExternalStorageDirectory(), "Android", "data", context.getPackageName(), "permcache");
    }

	public static String getDownloadsPath() {
		return downloadsPath;
	}
	public static void setDownloadsPath(Context context) {
		Constants.downloadsPath = buildPath(Environment.getExternalStorageDirectory(), "Android", "data", context.getPackageName(), "apps");
	}
    
    
    /**
     * Only a mounted state yields true. A read-only mount, and every other state including
     * unmounted or removed, yields false.
     */
    public static boolean getExternalStorageState()
    {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    mExternalStorageWriteable = false;
		} else {
		    mExternalStorageWriteable = false;
		}
		Log.d(sTag, "External Storage State :"+ mExternalStorageWriteable);
		
		return mExternalStorageWriteable;
	}
    
    public static boolean isSpaceAvailable(long size)
    {
    	boolean available = false;
    	
    	File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are block size times available blocks, for example 4096 * 1000 = 4,096,000.
        // Both operands are longs here, so the product does not overflow int on large volumes.
        long bytesAvailable = (blockSize * availableBlocks);
        
        Log.d(sTag, "bytesAvailable:" + bytesAvailable + ", Size of download:" + size);
        // The test is strictly greater, so with 4,096,000 bytes free a request for exactly
        // 4,096,000 returns false.
        if(bytesAvailable > size)
        {
        	available = true;
        }
        
        return available;
    }
    
    /**
     * Builds a path construct from each part of a path.
     * @param base The base path
     * @param paths Additional parts of the path
     * @return The whole path
     */
    private static String buildPath(File base, String... paths)
    {
    	final StringBuilder builder = new StringBuilder();
    	
    	// Appending the File uses its toString(), which is its path, and with no extra parts the
    	// result is just that path. For example, /sdcard with "Android" and "data" gives
    	// /sdcard/Android/data where the separator is "/".
    	builder.append(base);
    	
    	// Join the rest of the parts
    	for(String path : paths)
    	{
    		builder.append(File.separator).append(path);
    	}
    	
    	return builder.toString();
    }
    
	/**
	 * Prints the trace into a StringWriter through a PrintWriter and returns the same text
	 * printStackTrace would write to the console, causes included.
	 */
	public static String getStackTrace(Throwable throwable) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		throwable.printStackTrace(printWriter);
		return result.toString();
	}

	public static void setPlayerIntent(Intent playerIntent) {
		mPlayerIntent=playerIntent;
	}

	public static Intent getPlayerIntent() {
		return mPlayerIntent;
	}

	/**
	 * Parses oldDate with existingFormat and renders it again with newFormat, both using the
	 * default locale. If parsing fails, the input string comes back unchanged instead of an error.
	 * An invalid pattern still throws IllegalArgumentException from the SimpleDateFormat
	 * constructor.
	 */
	public static String getDateWithFormat(String existingFormat, String newFormat, String oldDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(existingFormat);
		Date date = null;

		try {
			date = formatter.parse(oldDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return oldDate;
		}

		SimpleDateFormat form = new SimpleDateFormat(newFormat);

		return form.format(date);
	}

	public static Intent getDefaultMusicActionIntent(){
		Intent intent = new Intent();
		int sdk = android.os.Build.VERSION.SDK_INT;
		if(sdk >= 8)
				intent.setAction("android.intent.action.MUSIC_PLAYER");
		else intent.setAction("android.intent.action.MUSIC_PLAYER");
		return intent;
	}

	/**
	 * Returns an intent with a manufacturer-specific playback action for the two exact
	 * Build.MANUFACTURER strings tested below, and null for every other device. The comparisons
	 * are case-sensitive.
	 */
	public static Intent getManufacturerMusicActionIntent(){
		Intent intent = new Intent();
		if (Build.MANUFACTURER.equals("HTC"))
			intent.setAction("com.htc.music.PLAYBACK_VIEWER");
		else if (Build.MANUFACTURER.equals("Sony Ericsson"))
			intent.setAction("com.android.music.PLAYBACK_VIEWER.SEMC");
		// A new Intent has no action, so a null action here means neither manufacturer string
		// matched.
		if (intent.getAction() == null)
			return null;
		return intent;

	}


}
