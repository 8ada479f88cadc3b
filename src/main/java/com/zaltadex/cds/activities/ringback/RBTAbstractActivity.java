/*
 * Base for ringback screens that assign a song to a caller and enrich an asset list with catalog
 * data. setPlayRule builds a Caller from a Bundle and runs SetPlayRuleForCallerCommand. On success
 * it stores the returned caller and rule, then calls sendResults. processListForImages walks
 * mAssetList one asset at a time, and each catalog reply fills in that asset's image URL, price
 * and content type before requesting the next one. The finished list goes to populateList, and
 * assetListOffsetForImageUrl is the cursor shared across those requests. Subclasses supply
 * sendResults, hideProgress and populateList, and onPause cancels the outstanding catalog request.
 */
package com.zaltadex.cds.activities.ringback;

import android.os.Bundle;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.support.NoopStorefrontResponseListener;
import com.zaltadex.catalog.client2.GetRingbackRequest;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.commands.ringback.SetPlayRuleForCallerCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.model.ringback.RingbackSchedule;
import com.zaltadex.cds.model.ringback.RingbackSong;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.Caller;
import com.zaltadex.store.storefront.dto.rbt.CallingParty;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.zaltadex.store.storefront.dto.rbt.Schedule;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.onmobile.apache.http.client.HttpResponseException;

import java.math.BigDecimal;
import java.util.ArrayList;

public abstract class RBTAbstractActivity extends AbstractActivity {

    /**
     * Replaced with the command's result when setPlayRule succeeds.
     */
    protected Caller mCaller;
    protected PlayRule mPlayRule; 
    protected RingbackSong mRingbackSongInfo; 
    protected long mCallerId;
    /**
     * Schedule passed into RingbackSchedule by setPlayRule.
     */
    protected long mScheduleId;
    // To store the default playrule related asset information.
    protected long mDefaultPlayRuleAssetId;
    // To store the current default playrule List id for the caller.
    protected long mCurrentDefaultPlayRuleId;
    // To track the offset of the assetlist when retrieving the image url from the cds Server.
    protected int assetListOffsetForImageUrl = 0;
    
    /**
     * Must be set before processListForImages runs, because its callback indexes the list by
     * assetListOffsetForImageUrl.
     */
    protected AssetList mAssetList = null;
    
    protected String sTag = LogHelper.getLogTag(RBTAbstractActivity.class);

    /**
     * Uses mScheduleId, mRingbackSongInfo and mCurrentDefaultPlayRuleId as they are at call time,
     * so subclasses must set them first.
     */
    protected void setPlayRule(final Bundle extras) {
        // Create our caller object.
        Caller caller = createCaller(extras);

        // Kick off a command to assign the content to the caller and schedule.
        SetPlayRuleForCallerCommand command = new SetPlayRuleForCallerCommand(this, 
                caller, new RingbackSchedule(mScheduleId, getResources()), mRingbackSongInfo, mCurrentDefaultPlayRuleId);
        // Only success is handled here; the noop base listener supplies every other callback.
        command.setStorefrontResponseListener(new NoopStorefrontResponseListener<SetPlayRuleForCallerCommand.CallerAndRule>() {
            @Override
            public void onSuccess(SetPlayRuleForCallerCommand.CallerAndRule result) {
                RBTAbstractActivity.this.mPlayRule = result.getPlayRule();
                RBTAbstractActivity.this.mCaller = result.getCaller();
                sendResults();
            }
        });
        command.run();
    }

    protected Caller createCaller(Bundle bundle) {
        Caller caller = new Caller();
        
        // Bundle.getLong returns 0 for a missing key. caller_name must be present, because
        // formatNameForRbt calls replaceAll on it.
        long callerId = bundle.getLong("caller_id");
        String phone  = bundle.getString("caller_phone_number");
        String name   = bundle.getString("caller_name");
        
        caller.setId(callerId);
        caller.setType(CallingParty.CallingPartyType.CALLER);
        caller.setName(formatNameForRbt(name));
        caller.setPhonenumber(phone);
        
        long playRuleId = bundle.getLong("currentplayruleid");
        // A positive currentplayruleid attaches one play rule with that id on schedule 1. A value
        // of 0, including a missing key, leaves the caller without play rules.
        if (playRuleId > 0) {
            PlayRuleList prl = new PlayRuleList(new ArrayList<PlayRule>());
            caller.setPlayrules(prl);
            // Default schedule with id 1.
            PlayRule p = new PlayRule(playRuleId, new Schedule(1));
            caller.getPlayrules().getPlayrules().add(p);
        }
        return caller;
    }
    
    /**
     * Requests catalog details for one asset in the current language. Callers should pass the
     * asset at assetListOffsetForImageUrl, with the offset reset to 0 for a new list. The new task
     * replaces mCatalogRequestTask, so onPause cancels the latest one.
     */
    protected void processListForImages(Asset asset) {

        GetRingbackRequest request = GetRingbackRequest.request()
                                           .config(Configuration.getCatalogConfig())
                                           .language(getLanguage())
                                           .itemID(String.valueOf(asset.getId()))
                                           .build();

        mCatalogRequestTask = new CatalogRequestTask<ArtistCreatedContentDTO>(request, new SimpleCatalogResponseListener<ArtistCreatedContentDTO>() {
            public void onSuccess(ArtistCreatedContentDTO result) {
                try {
                    // The reply must match the asset at the cursor; on a mismatch the walk stops
                    // and the list is published as it is.
                    if (String.valueOf(mAssetList.getAssets().get(assetListOffsetForImageUrl).getId())
                        .equalsIgnoreCase(result.getID())) {

                        ((Song) mAssetList.getAssets().get(assetListOffsetForImageUrl)).setImageUrl(result.getImageURL());
                        // A missing catalog price is stored as zero.
                        RetailPriceDTO retailPrice = CatalogUtils.getRetailPriceDTO(result);
                        ((Song) mAssetList.getAssets().get(assetListOffsetForImageUrl)).setRetailPrice(retailPrice == null ? new BigDecimal(0) : retailPrice.getAmount());
                        ((Song) mAssetList.getAssets().get(assetListOffsetForImageUrl)).setCatalogContentType(result.getType().getTypeString());

                        // Process the next item in the list.
                        assetListOffsetForImageUrl++;

                        // Example: with a count of 3, the cursor moves 0 to 1 to 2 to 3 and then
                        // publishes the list. The bound is getCount, not the size of getAssets.
                        if (assetListOffsetForImageUrl < mAssetList.getCount()) {
                            processListForImages(mAssetList.getAssets().get(assetListOffsetForImageUrl));
                        } else {
                            // All the assets are tagged with the imageurl.
                            populateList(mAssetList);
                        }
                    } else {
                        // Some issue resending the whole list.
                       populateList(mAssetList);
                    }
                } catch (Exception e) {
                    // Swallow the exception.
                    // Send the results without adding the image urls.
                   populateList(mAssetList);
                }
            }

            @Override
            public void onException(Class<?> caller, Exception e) {
                // On a request failure the progress indicator is hidden and the list is published
                // without further enrichment.
                hideProgress();
                populateList(mAssetList);
                if (e instanceof HttpResponseException) {
                    HttpResponseException httpEx = (HttpResponseException) e;
                    Log.w(sTag, String.format("Error in %s: %d %s", caller.getSimpleName(),
                            httpEx.getStatusCode(), httpEx.getMessage()));
                } else {
                    Log.w(sTag, "Error in catalog request: " + caller.getSimpleName(), e);
                }
            }
        });
        mCatalogRequestTask.execute();

    }
    
   protected abstract void sendResults();
   protected abstract void hideProgress();
   /**
    * Receives mAssetList once enrichment ends, whether it completed or stopped early.
    */
   protected abstract <T> void populateList(T list);
   
   public class RingbackSongInfo {
       public String artist; 
       public String title;
       /**
        * id starts at -1 until set.
        */
       public long   id = -1; 
   }

    
    /**
     * Holds only the most recent catalog request.
     */
    private CatalogRequestTask<ArtistCreatedContentDTO> mCatalogRequestTask;

    // Strips out all the non-alphanumeric characters from a string 
    // Allows underscores, whitespace and apostrophes
    public String formatNameForRbt(String name) {
        // Removes every character except ASCII letters, digits, underscores, whitespace and
        // apostrophes. Example: "O'Neil-Zoë!" becomes "O'NeilZo".
        String formattedName = name.replaceAll("[^a-zA-Z0-9_\\s']", "");
        return formattedName; 
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels only when a task exists and is not already cancelled; passing true lets a
        // running task be interrupted.
        if (mCatalogRequestTask != null && !mCatalogRequestTask.isCancelled()) {
            mCatalogRequestTask.cancel(true);
        }
    }
    
}
