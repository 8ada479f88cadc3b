/*
 * Shared player constants: number and date formats, list sizes, data-source file extensions,
 * status messages and intent extra keys.
 */
package com.zaltadex.android.player.helpers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class PlayerConstants {
    
	/**
	 * Pads the number to at least two integer digits and keeps up to three decimals: 5 gives "05"
	 * and 3.14159 gives "03.142".
	 */
	public static final DecimalFormat FORMATTER = new DecimalFormat("#00.###");
	public static final SimpleDateFormat DATE_FORMATTER_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
	public static final int RECENT_PLAY_LIST_MAX = 20;
	
	public static final int PAGE_SIZE = 20;
	
	/* Datasource settings */
	public static final String EXT_AAC = ".aac";
	public static final String EXT_MP4 = ".mp4";
	public static final String EXT_LWM = ".lwm";
	public static final String EXT_KOZ = ".koz";
	public static final String EXT_AES = ".aes";
	
	/* Messages */
	public static final String SUCCESS_PREV = "Previous was successful";
	public static final String SUCCESS_NEXT = "Next was successful";
	public static final String SUCCESS_PLAY = "Play was successful";
	
	//Intent constants
    public static final String INTENT_PLAYER_ACTION = "player_action";
    public static final String INTENT_ALBUM_ID = "album_id";
    public static final String INTENT_ARTIST_ID = "artist_id";
    public static final String INTENT_PLAYLIST_ID = "playlist_id";
    public static final String INTENT_PLAYER_POSITION = "player_position";
}
