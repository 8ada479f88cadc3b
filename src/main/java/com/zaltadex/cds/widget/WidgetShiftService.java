/*
 * Refreshes one widget's display after a next, previous or other command. shiftItem keeps the
 * widget's current position in the "widgetprefs" preferences under "widget_item" plus the widget
 * id and wraps it around the WidgetDB row count. onStart then either shows a loading state when
 * the widget has no rows, or loads the row at that position and fills in title, text and a content
 * click target by item type. The button click intents are attached in both cases, the views are
 * pushed to AppWidgetManager, and the service stops itself for this start id.
 */
package com.zaltadex.cds.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.utils.ImageDownloader;

public class WidgetShiftService extends Service {

    private int mWidgetId;
    private int mIndex;
    protected ImageDownloader downloader;
    private WidgetRecord mRecord;

    @Override
    public void onStart(Intent intent, int startId) {

        downloader = new ImageDownloader(getContentResolver());

        String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        // "mswd_next" and "mswd_prev" are the actions that setStaticIntents attaches to the arrow
        // buttons. Any other action re-reads the stored position with a shift of 0, which still
        // pulls it back into range if the row count has changed.
        if ("mswd_next".equals(action)) {
            mIndex = shiftItem(mWidgetId, 1);
        } else if ("mswd_prev".equals(action)) {
            mIndex = shiftItem(mWidgetId, -1);
        } else {
            mIndex = shiftItem(mWidgetId, 0);
        }

        final RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.widget_main);
        // -1 is shiftItem's result for a widget with no stored rows, so the arrows, image and text
        // are hidden and only a loading title is shown.
        if (mIndex == -1) {
            remoteView.setViewVisibility(R.id.next_btn, View.GONE);
            remoteView.setViewVisibility(R.id.prev_btn, View.GONE);
            remoteView.setTextViewText(R.id.content_title, getString(R.string.loading_data));
            remoteView.setViewVisibility(R.id.content_image, View.GONE);
            remoteView.setViewVisibility(R.id.content_text, View.GONE);
        } else {
            /** Get widget data from DB */
            WidgetDB wDb = new WidgetDB(getApplicationContext());
            mRecord = wDb.getItem(mWidgetId, mIndex);
            wDb.closeDB();
            setRecordData(remoteView);
        }
        // Click intents are attached in both branches, so the buttons keep working even while the
        // widget shows the loading state.
        setStaticIntents(remoteView);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetManager.updateAppWidget(mWidgetId, remoteView);

        super.onStart(intent, startId);
        // stopSelf with the start id stops the service only if no newer start request has arrived.
        stopSelf(startId);
    }

    /**
     * Wraps the shifted position around the row count. For example, with 5 rows, position 4 plus 1
     * gives 5, which becomes 0, and position 0 minus 1 gives -1, which becomes 4. With no rows it
     * returns -1 and leaves the stored position unchanged.
     */
    private int shiftItem(int widgetId, int indexIncrement) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("widgetprefs", Context.MODE_PRIVATE);
        int currentIndex = prefs.getInt("widget_item" + widgetId, 0);
        currentIndex = currentIndex + indexIncrement;

        /** Get items count */
        WidgetDB wDb = new WidgetDB(getApplicationContext());
        int itemsCount = wDb.getItemsCount(widgetId);
        wDb.closeDB();
        if (itemsCount == 0) {
            currentIndex = -1;
        } else {
            if (currentIndex < 0) {
                currentIndex = itemsCount - 1;
            } else if (currentIndex > (itemsCount - 1)) {
                currentIndex = 0;
            }
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("widget_item" + widgetId, currentIndex);
            // commit writes synchronously, so the new position is saved before onStart reads the
            // row.
            prefsEditor.commit();
        }
        return currentIndex;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void setStaticIntents(final RemoteViews remoteView) {
        /** Widget controls listeners */
        // nextBtn
        remoteView.setOnClickPendingIntent(R.id.next_btn, MusicStoreWidget.makeServiceIntent(
                getApplicationContext(), "mswd_next", mWidgetId));
        // prevBtn
        remoteView.setOnClickPendingIntent(R.id.prev_btn, MusicStoreWidget.makeServiceIntent(
                getApplicationContext(), "mswd_prev", mWidgetId));
        // settingsBtn
        remoteView
                .setOnClickPendingIntent(R.id.settings_btn, MusicStoreWidget.makeActivityIntent(
                        getApplicationContext(), mWidgetId,
                        "com.zaltadex.cds.widget.WidgetConfigureActivity"));
        // AppBtn
        remoteView.setOnClickPendingIntent(R.id.store_btn, MusicStoreWidget.makeActivityIntent(
                getApplicationContext(), mWidgetId, "com.zaltadex.cds.activities.SplashActivity"));
        // searchBtn
        remoteView.setOnClickPendingIntent(R.id.search_btn, MusicStoreWidget.makeActivityIntent(
                getApplicationContext(), mWidgetId, "com.zaltadex.cds.widget.WidgetSearchActivity"));
    }

    private void setRecordData(final RemoteViews remoteView) {
        // Visibility is restored here because the loading branch may have hidden these views in an
        // earlier update.
        remoteView.setViewVisibility(R.id.next_btn, View.VISIBLE);
        remoteView.setViewVisibility(R.id.prev_btn, View.VISIBLE);
        remoteView.setViewVisibility(R.id.content_image, View.VISIBLE);
        remoteView.setViewVisibility(R.id.content_text, View.VISIBLE);

        remoteView.setTextViewText(R.id.content_title, mRecord.mTitle);
        remoteView.setTextViewText(R.id.content_text, mRecord.mText);
        
        // The type is compared with the enum ordinals that WidgetUpdateService stores. A type
        // matching none of the three branches leaves the content click unset.
        if (mRecord.mType == GenericListItem.GenericListItemType.TYPE_TRACK.ordinal()) {
            remoteView.setOnClickPendingIntent(R.id.content, MusicStoreWidget.makeTrackIntent(
                    getApplicationContext(), mWidgetId, "com.zaltadex.cds.activities.TrackDetailActivity",
                    mRecord.mId, mRecord.mNumber));
        } else if (mRecord.mType == GenericListItem.GenericListItemType.TYPE_ALBUM.ordinal()) {
            // The cast relies on album rows always being inserted with an AlbumDTO as their item,
            // as WidgetUpdateService does.
            AlbumDTO alDto = (AlbumDTO) mRecord.mDto;
            remoteView.setOnClickPendingIntent(R.id.content, MusicStoreWidget.makeAlbumIntent(
                    getApplicationContext(), mWidgetId, getPackageName().concat(".activities.AlbumDetailActivity"),
                    mRecord.mId, alDto.getLabelID(), alDto.getUPC()));
        } else if (mRecord.mType == GenericListItem.GenericListItemType.TYPE_ARTIST.ordinal()) {
            ArtistDTO arDto = (ArtistDTO) mRecord.mDto;
            remoteView.setOnClickPendingIntent(R.id.content, MusicStoreWidget.makeArtistIntent(
                    getApplicationContext(), mWidgetId, getPackageName().concat(".activities.ArtistTabActivity"),
                    arDto.getArtistID()));
        }
    }

    public void imageLoadCanceled() {
    }
}
