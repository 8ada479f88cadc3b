package com.zaltadex.cds.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;

/**
 * Widget provider for Music Store Widget
 */

public class MusicStoreWidget extends AppWidgetProvider {
	private static final String sTag = LogHelper.getLogTag(MusicStoreWidget.class);

	/**
	 * Called at periodic intervals
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(sTag, "On update called");
		// check db and start if needed
		if (!WidgetDB.isExist(context)) {
			// Runs only when no widget database is listed yet, and the instance is closed right
			// away.
			WidgetDB db = new WidgetDB(context);
			db.closeDB();
		}
		// check data
		for (int id : appWidgetIds) {
			SharedPreferences sPrefs = context.getSharedPreferences(WidgetConstants.WIDGET_PREFS,
					Context.MODE_PRIVATE);
			// check only visited
			if (sPrefs.getBoolean(id + WidgetConstants.VISITED, false)) {
				// Defaults to 0 when never refreshed, so the first pass for a visited widget
				// always updates.
				long dTime = sPrefs.getLong(WidgetConstants.DATA_TIME + id, 0);
				long tTime = System.currentTimeMillis();
				// if needed - or once a half hour - update
				if (tTime - dTime > WidgetConstants.UPDATE_INTERVAL) {
					// update
					setUpdate(context, id);
					// refresh
					SharedPreferences.Editor edit = sPrefs.edit();
					// The stamp is written once the update has been sent, not when it finishes. A
					// failed send therefore waits another UPDATE_INTERVAL. The key is DATA_TIME +
					// id, while VISITED is id + VISITED; removals must use the same order.
					edit.putLong(WidgetConstants.DATA_TIME + id, tTime);
					edit.commit();
				}
			}
		}
		// set alarm for all
		for (int id : appWidgetIds) {
			// Runs for every widget, visited or not. An equal PendingIntent replaces the earlier
			// alarm, so repeated onUpdate calls do not stack alarms.
			setAlarm(context, id);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Called when widgets are deleted
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(sTag, "On deleted called");

		WidgetDB db = new WidgetDB(context);
		SharedPreferences sPrefs = context.getSharedPreferences(WidgetConstants.WIDGET_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sPrefs.edit();
		for (int id : appWidgetIds) {
			db.deleteItemsByWidgetId(id);
			// clean up shared preferences
			edit.remove(id + WidgetConstants.CAROUSEL_OFF);
			// Box slots are 1-based, from 1 to CHECKED_BOXES, matching the keys the configure
			// screen writes.
			for (int ii = 1; ii < WidgetConstants.CHECKED_BOXES + 1; ii++) {
				edit.remove(id + WidgetConstants.BOX + ii);
			}
			edit.remove(WidgetConstants.WIDGET_ITEM + id);
			// remove refresh time
			edit.remove(WidgetConstants.DATA_TIME + id);
			// stop alarm
			stopAlarm(context, id);
		}
		// One commit covers every removed widget.
		edit.commit();
		db.closeDB();

		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * On disabled cleanup
	 */
	@Override
	public void onDisabled(Context context) {
		// The last widget instance is gone. Both databases and the whole prefs file are wiped, so
		// the next widget refetches its charts.
		Log.d(sTag, "On disabled called");

		// clean up database
		WidgetDB.deleteDB(context);

		// clean up charts database too
		ChartsDB.deleteDB(context);

		// clean up preferences
		SharedPreferences sPrefs = context.getSharedPreferences(WidgetConstants.WIDGET_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sPrefs.edit();
		edit.clear();
		edit.commit();
		// stop service
		context.stopService(new Intent(context, WidgetShiftService.class));
		context.stopService(new Intent(context, WidgetUpdateService.class));

		super.onDisabled(context);
	}

	/**
	 * On enabled
	 */
	@Override
	public void onEnabled(Context context) {
		Log.d(sTag, "On enabled called");

		super.onEnabled(context);
	}

	/**
	 * Receive intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(sTag, "On receive called");
		super.onReceive(context, intent);
	}

	/**
	 * Set update
	 */
	public static void setUpdate(Context context, int id) {
		// makeUpdateIntent also cancels this widget's shift alarm before the update is sent.
		Log.d(sTag, "Update for id " + id);
		// stop updater
		PendingIntent updateDataIntent = makeUpdateIntent(context, id);
		try {
			updateDataIntent.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(sTag, "Could not start updated service", e);
		}
	}

	/**
	 * Set alarm
	 */
	public static void setAlarm(Context context, int id) {
		Log.d(sTag, "Alarm set for id " + id);
		// register alarm for next item
		PendingIntent pendingIntent = makeServiceIntent(context,
				WidgetConstants.COMMAND_NEXT, id);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first shift fires immediately, then repeats every SHIFT_INTERVAL on elapsed time and
		// wakes the device.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				WidgetConstants.SHIFT_INTERVAL, pendingIntent);
	}

	/**
	 * Stop alarm
	 */
	public static final void stopAlarm(Context context, int id) {
		Log.d(sTag, "Alarm stop for id " + id);
		// cancel alarm for next item
		PendingIntent pendingIntent = makeServiceIntent(context, WidgetConstants.COMMAND_NEXT, id);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * Make update flow intent
	 */
	public static PendingIntent makeUpdateIntent(Context context, int id) {
		// first stop alarm
		stopAlarm(context, id);
		Intent intent = new Intent(context, WidgetUpdateService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The data URI makes each widget's PendingIntent distinct. Intents that differ only in
		// extras count as one. For id 7, both the fragment and the appended segment are 7.
		Uri data = Uri.withAppendedPath(Uri.parse("musicstore://com.zaltadex.cds.widget"
				+ "/id/#" + id), String.valueOf(id));
		intent.setData(data);
		// Request code is 0 everywhere, so only the URI separates widgets. FLAG_UPDATE_CURRENT
		// puts the new extras into an existing match.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Make intent for commands Return PendingIntent
	 */
	public static PendingIntent makeServiceIntent(Context context, String command, int widgetId) {
		// let us stop or start alarm
		if (WidgetConstants.COMMAND_UPDATE.equals(command)) {
			// An unset CAROUSEL_OFF counts as true here, so a widget with no saved choice has its
			// shift alarm stopped.
			SharedPreferences sPrefs = context.getSharedPreferences(WidgetConstants.WIDGET_PREFS,
					Context.MODE_PRIVATE);
			if (sPrefs.getBoolean(widgetId + WidgetConstants.CAROUSEL_OFF, true)) {
				stopAlarm(context, widgetId);
			} else {
				setAlarm(context, widgetId);
			}
		}
		// create intent
		Intent intent = new Intent(context, WidgetShiftService.class);
		intent.setAction(command);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Uri data = Uri.withAppendedPath(Uri.parse("musicstore://com.zaltadex.cds.widget"
				+ "/id/#" + command + widgetId), String.valueOf(widgetId));
		intent.setData(data);
		// set pending intent
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Make intent for track Return PendingIntent
	 */
	public static PendingIntent makeTrackIntent(Context context, int widgetId, String classname,
			String trackId, int item) {
		// get activity
		Class<?> clazz;
		try {
			// Callers must handle null, which is returned when the class name cannot be loaded.
			clazz = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			Log.e(sTag, "Class not found", e);
			return null;
		}
		// create intent
		Intent intent = new Intent(context, clazz);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra(WidgetConstants.WIDGET_ITEM, item);
		intent.putExtra("track_id", trackId);
		// replace data
		Uri data = Uri.withAppendedPath(Uri.parse("musicstore://com.zaltadex.cds.widget"
				+ "/id/#" + widgetId), String.valueOf(widgetId));
		// FLAG_CANCEL_CURRENT voids any earlier PendingIntent with the same class and URI. Views
		// still holding the old one stop launching.
		intent.setData(data);
		// set pending intent
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Make intent for album Return PendingIntent
	 */
	public static PendingIntent makeAlbumIntent(Context context, int widgetId, String classname,
			String albumId, long label, String upc) {
		// get activity
		Class<?> clazz;
		try {
			clazz = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			Log.e(sTag, "Class not found", e);
			return null;
		}
		// create intent
		Intent intent = new Intent(context, clazz);
		intent.putExtra("album_id", albumId);
		// replace data
		Uri data = Uri.withAppendedPath(Uri.parse("musicstore://com.zaltadex.cds.widget"
				+ "/id/#" + widgetId), String.valueOf(widgetId));
		intent.setData(data);
		// set pending intent
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Make intent for artist Return PendingIntent
	 */
	public static PendingIntent makeArtistIntent(Context context, int widgetId, String classname,
			long artistId) {
		// get activity
		Class<?> clazz;
		try {
			clazz = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			Log.e(sTag, "Class not found", e);
			return null;
		}
		// create intent
		Intent intent = new Intent(context, clazz);
		intent.putExtra("artist_id", artistId);
		// replace data
		Uri data = Uri.withAppendedPath(Uri.parse("musicstore://com.zaltadex.cds.widget"
				+ "/id/#" + widgetId), String.valueOf(widgetId));
		intent.setData(data);
		// set pending intent
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Make intent for activity Return PendingIntent
	 */
	public static PendingIntent makeActivityIntent(Context context, int widgetId,
			String classname) {
		// get activity
		Class<?> clazz;
		try {
			clazz = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			Log.e(sTag, "Class not found", e);
			return null;
		}
		// create intent
		Intent intent = new Intent(context, clazz);
		// add widget id
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// replace data
		Uri data = Uri.withAppendedPath(Uri.parse("musicstore://com.zaltadex.cds.widget"
				+ "/id/#" + widgetId), String.valueOf(widgetId));
		intent.setData(data);
		// set pending intent
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
