/*
 * Opens a detail screen for a tapped list row. Each constructor fixes the row's item and its type
 * once. onClick switches on that type, casts the item to the matching DTO and builds an intent
 * carrying its ID. For games, apps and albums the intent also carries a memory-cache key for the
 * target screen. A type with no case, or a track-like row without an item, starts nothing.
 */
package com.zaltadex.cds.listeners;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartReferenceDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartableItem;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractMusicDetailActivity;
import com.zaltadex.cds.activities.AlbumDetailActivity;
import com.zaltadex.cds.activities.ArtistTabActivity;
import com.zaltadex.cds.activities.ChartListPageActivity;
import com.zaltadex.cds.activities.GenericContentListActivity;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.helpers.MemoryCacheManager;

public class RowClickListener implements View.OnClickListener {

    private static final String sTag = LogHelper.getLogTag(RowClickListener.class);

    LwmMusicStoreApp mApplication;
    ChartableItem mItem;
    Context mContext;

    /**
     * Comes from the list item's own type field or from ContentListItem.determineType. It picks
     * both the target screen and the cast in onClick, so it must agree with mItem's class, or the
     * cast throws ClassCastException.
     */
    private final GenericListItem.GenericListItemType mType;

    public RowClickListener(GenericListItem item, LwmMusicStoreApp application, Context context) {
        mApplication = application;
        mItem = item.getItem();
        mType = item.mType;
        this.mContext = context;
    }

    public RowClickListener(ContentDTO item, LwmMusicStoreApp application, Context context) {
        mApplication = application;
        mItem = item;
        mType = ContentListItem.determineType(item);
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {

        // Click handles 'launching' the relevant activity based on their item type.
        Intent intent = null;
        Log.d(sTag, "Process Row Click Event : View:" + v);
        switch (mType) {
        // Tracks, ringback tones and realtones share one detail intent from
        // AbstractMusicDetailActivity. Without an item the intent stays null, and nothing is
        // launched.
        case TYPE_TRACK:
        case TYPE_RBT:
        case TYPE_REALTONE:
            if (mItem != null) {
                ArtistCreatedContentDTO contentDTO = (ArtistCreatedContentDTO) mItem;
                intent = AbstractMusicDetailActivity.getIntentForContent(mContext, contentDTO);
            }
            break;
        // For games and apps the intent is created even with no item, so the list screen opens
        // without extras. The same ID goes under both "track_id" and "item_id".
        case TYPE_GAME:
        case TYPE_APP:
            intent = new Intent(mContext, GenericContentListActivity.class);
            if (mItem != null) {
                ContentDTO contentDTO = (ContentDTO) mItem;
                intent.putExtra("track_id", contentDTO.getID());
                intent.putExtra("item_id", contentDTO.getID());
                intent.putExtra("type", contentDTO.getType().getTypeString());
                // The key is built from the runtime class's simple name plus the ID, whereas the
                // album case always uses AlbumDTO's name.
                String cacheKey = MemoryCacheManager.generateKey(contentDTO.getClass().getSimpleName(), contentDTO.getID());
                intent.putExtra("cache_key", cacheKey);
            }
            break;
        // Artists are identified by getArtistID rather than getID.
        case TYPE_ARTIST:
            intent = new Intent(mContext, ArtistTabActivity.class);
            Log.d(sTag, "Artist Clicked");
            if (mItem != null) {
                ArtistDTO artistDTO = (ArtistDTO) mItem;
                Log.d(sTag, "Artist ID is: " + artistDTO.getArtistID());
                intent.putExtra("artist_id", artistDTO.getArtistID());
            }
            break;
        case TYPE_ALBUM:
            intent = new Intent(mContext, AlbumDetailActivity.class);
            if (mItem != null) {
                AlbumDTO albumDTO = (AlbumDTO) mItem;
                intent.putExtra("album_id", albumDTO.getID());
                String cacheKey = MemoryCacheManager.generateKey(AlbumDTO.class.getSimpleName(), albumDTO.getID());
                intent.putExtra("cache_key", cacheKey);
            }
            break;
        // Charts pass only the chart ID; no cache key is added.
        case TYPE_CHART:
            intent = new Intent(mContext, ChartListPageActivity.class);
            if (mItem != null) {
                intent.putExtra("chart_id", ((ChartReferenceDTO) mItem).getID());
            }
            break;
        default:
            break;
        }

        // Other types, or tracks without an item, launch nothing
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }
}
