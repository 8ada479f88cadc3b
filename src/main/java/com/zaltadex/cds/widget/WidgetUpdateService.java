/*
 * Rebuilds a widget's stored items from up to three configured charts and then signals the widget
 * to refresh. onStart cancels any request still in flight, resolves the chart slots, clears the
 * widget's rows and fetches the first chart. Each successful response inserts its albums, tracks
 * and artists into WidgetDB and posts chartDone to a Handler, which fetches the next slot. The
 * chain ends at the first empty slot or after the third, and the service then sends a pending
 * intent with action "mswd_update" for the widget.
 */
package com.zaltadex.cds.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetChartRequest;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartableItem;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.chart.GenericListItem;

import java.util.List;
import java.util.Locale;

public class WidgetUpdateService extends Service {

    private static final String sTag = LogHelper.getLogTag(WidgetUpdateService.class);

    private int mWidgetId;
    private String[] chartIds;
    private int currentChart;
    private LwmMusicStoreApp mApp;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        mApp = (LwmMusicStoreApp) getApplication();

        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        if (extras == null) {
            stopSelf(startId);
        } else {
            // Cancels an earlier run's request and removes its queued chartDone, so that run does
            // not continue its chain after the rows are reset below.
            if (mRunningTask != null) {
                mRunningTask.cancel(true);
            }
            mRunningHandler.removeCallbacks(chartDoneTask);
            mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            setChartIds();
            currentChart = 0;
            WidgetDB widgetDb = new WidgetDB(getApplicationContext());
            // Old rows are deleted first, so insertItem's count-based numbering starts again at 0.
            widgetDb.deleteItemsByWidgetId(mWidgetId);
            widgetDb.closeDB();
            // Only the first slot decides whether to start. If slot 1 is unset, nothing is fetched
            // even when slots 2 or 3 are configured.
            if (chartIds[currentChart] != null) {
                getData(chartIds[currentChart]);
            } else {
                stopSelf(startId);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Preference keys "<widgetId>box1" to "box3" map to array slots 0 to 2. A missing key reads as
     * -1 and leaves that slot null; otherwise the stored number is looked up in ChartsDB to get
     * the chart id string.
     */
    private void setChartIds() {
        
        chartIds = new String[3];
        int chartId = 0;
        SharedPreferences prefs = getSharedPreferences("widgetprefs", Context.MODE_PRIVATE);
        ChartsDB chartsDb = new ChartsDB(this);
        for(int ii=1;ii<4;ii++) {
            chartId = prefs.getInt(mWidgetId+"box"+ii, -1);
            if(chartId != -1) {
                chartIds[ii-1] = chartsDb.getRecordById(chartId).mChartId;
                Log.d(sTag, String.format("Set chart id for %d chart - %s", ii - 1, chartIds[ii-1]));
            }
        }
        chartsDb.closeDB();
     }

    private void getData(String chartId) {
        Log.d(sTag, String.format("Get data started for chart %s", chartId));

        // Items that are not albums, tracks or artists are skipped without being inserted, so the
        // numbering stays contiguous. Artists get an empty text, because insertItem cannot bind
        // null.
        CatalogResponseListener<ChartDTO> responseListener = new SimpleCatalogResponseListener<ChartDTO>() {
            @Override
            public void onSuccess(ChartDTO result) {
                List<ChartableItem> items = result.getItems();
                if(items != null) {
                    int itemsSize = items.size();
                    if(itemsSize > 0) {
                        Log.d(sTag, String.format("Got %d records ", itemsSize));
                        WidgetDB db = new WidgetDB(getApplicationContext());
                        for (int ii = 0; ii < itemsSize; ii++) {
                            Log.d(sTag, String.format("Set data for %d item ", ii));
                            ChartableItem bDto = items.get(ii);
                            if( bDto instanceof AlbumDTO ) {
                                Log.i(sTag, "Album");
                                AlbumDTO alDto = (AlbumDTO) bDto;
                                db.insertItem(mWidgetId, alDto.getID(), GenericListItem.GenericListItemType.TYPE_ALBUM.ordinal(), alDto.getAlbumName(), 
                                        alDto.getPrimaryArtistName() , alDto.getImageURL(), alDto);
                            } else if( bDto instanceof TrackDTO ) {
                                Log.i(sTag, "Track");
                                TrackDTO trDto = (TrackDTO) bDto;
                                db.insertItem(mWidgetId, trDto.getID(), GenericListItem.GenericListItemType.TYPE_TRACK.ordinal(), trDto.getTrackName(), 
                                        trDto.getPrimaryArtistName() , trDto.getImageURL(), trDto);
                            } else if( bDto instanceof ArtistDTO ) {
                                Log.i(sTag, "Artist");
                                ArtistDTO artDto = (ArtistDTO) bDto;
                                db.insertItem(mWidgetId, Long.toString(artDto.getArtistID()), GenericListItem.GenericListItemType.TYPE_ARTIST.ordinal(), artDto.getName(), 
                                        "" , artDto.getImageURL(), artDto);
                            }
                        }
                        Log.i(sTag, "Done");
                        db.closeDB();
                    }
                }
                // Posted even when the chart has no items, so the chain still moves on. Going
                // through the Handler runs chartDone on the thread that created the service.
                mRunningHandler.post(chartDoneTask);
            }
        };
        
        // Each request asks for at most 20 items of the named chart, in the device language.
        final GetChartRequest.GetChartRequestBuilder builder = GetChartRequest.request()
                .config(Configuration.getCatalogConfig())
                .groupName(chartId)
                .max(20)
                .language(getLanguage());

        final GetChartRequest request = builder.build();

        mRunningTask = new CatalogRequestTask<ChartDTO>(request, responseListener);
        mRunningTask.execute();
    }

    /**
     * Holds the latest request so that a new onStart can cancel it.
     */
    private AsyncTask<Void, Void, ?> mRunningTask;
    private final Handler mRunningHandler = new Handler();
    private final Runnable chartDoneTask = new Runnable() {
        @Override
        public void run() {
            chartDone();
        }
    };

    /**
     * Uses the resource configuration's language and falls back to the default locale's language
     * when that is empty.
     */
    protected String getLanguage() {
        Resources resources = getResources();
        android.content.res.Configuration configuration = resources.getConfiguration();

        String language = configuration.locale.getLanguage();
        if ("".equals(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }
    
    private void chartDone() {
        
        // Moves to the next slot. For example, with slots [a, null, c], finishing a reaches the
        // null slot and ends the chain, so c is not fetched.
        ++currentChart;
        
        // A value of 3 means all slots have been processed and the final notification is due.
        if(currentChart != 3) {
            String currentDto = chartIds[currentChart];
            if( currentDto != null ) {
                getData(currentDto);
                return;
            }
        }

        /** End of updating, packing update intent and go to updating widget */
        PendingIntent pendingIntent = MusicStoreWidget.makeServiceIntent(this, "mswd_update", mWidgetId);
        try { 
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.e(sTag, "Could not notify widget", e);
        }
    }
}
