/*
 * Shared preference keys, service command actions and timing values used by the widget provider
 * and its configuration screen.
 */
package com.zaltadex.cds.widget;

/**
 * Class to hold all statics
 * 
 */
public class WidgetConstants {

	public static final String WIDGET_ID = "widget_id";
	public static final String BOX = "box";
	public static final String CAROUSEL_OFF = "carousel_off";
	public static final String DATA_TIME = "data_time";
	public static final String VISITED = "visited";
	public static final String WIDGET_ITEM = "widget_item";
	public static final String WIDGET_PREFS = "widgetprefs";

	public static final String COMMAND_UPDATE = "mswd_update";
	public static final String COMMAND_NEXT = "mswd_next";
	public static final String COMMAND_PREV = "mswd_prev";

	public static final int CHECKED_BOXES = 3;
	/**
	 * One minute, in milliseconds, between repeating shift alarms.
	 */
	public static final long SHIFT_INTERVAL = 60000L;
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, so thirty minutes between data refreshes.
	 */
	public static final long UPDATE_INTERVAL = 30 * 60 * 1000L;
}
