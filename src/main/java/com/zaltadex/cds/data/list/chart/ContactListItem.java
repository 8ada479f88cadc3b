/*
 * Represents a phone contact in a list, together with its ringback settings. The caller object,
 * set after construction, holds play rules. Among them the rule whose schedule has ID 1 is picked
 * out, and the display text, rule ID and asset ID are all derived from it; -1 or null stands in
 * when there is none. The row has no state button, so those methods return null and ignore
 * updates. The context and photo are transient, so a deserialized item has neither, and text
 * lookups for system tones or shuffles need the context.
 */
package com.zaltadex.cds.data.list.chart;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltadex.cds.R;
import com.zaltadex.cds.data.list.StateButtonListItem;
import com.zaltadex.store.storefront.dto.rbt.Caller;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.zaltadex.store.storefront.dto.rbt.Shuffle;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.rbt.SystemTone;

import java.io.Serializable;

public class ContactListItem implements StateButtonListItem, Serializable{

    //Ringback Related Fields
    private Caller mCaller;
    /**
     * Set only through its setter, independently of the caller's play rules.
     */
    private String mRingtoneName;
    
    public String mContactName;
    
    public String mContactPhone;
    
    /**
     * Transient, so the photo is not serialized and is null after deserialization.
     */
    public transient Bitmap mPhoto;
    
    /**
     * Final and transient, so a deserialized instance holds null here and cannot be given a new
     * context. getPlayRuleArtistTitleText reads it for system tone and shuffle assets.
     */
    private final transient Context mContext;

    public ContactListItem (String contactName, String contactPhoneNumber, Context context){
        this.mContactName = contactName;
        this.mContactPhone = contactPhoneNumber;
        this.mContext = context;
    }

    /**
     * @return the Caller
     */
    public Caller getCaller() {
        return mCaller;
    }

    /**
     * @param caller the Caller to set
     */
    public void setCaller(Caller caller) {
        this.mCaller = caller;
    }

    /**
     * @return the contactName
     */
    public String getContactName() {
        return mContactName;
    }

    /**
     * @param contactName the contactName to set
     */
    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    /**
     * @return the contactPhone
     */
    public String getContactPhone() {
        return mContactPhone;
    }

    /**
     * @param contactPhone the contactPhone to set
     */
    public void setContactPhone(String contactPhone) {
        this.mContactPhone = contactPhone;
    }

    /**
     * @return the Bitmap
     */
    public Bitmap getBitmap() {
        return mPhoto;
    }

    /**
     * @param image the Bitmap
     */
    public void setBitmap(Bitmap image) {
        this.mPhoto = image;
    }

    /**
     * @return the ringtoneName
     */
    public String getRingtoneName() {
        return mRingtoneName;
    }

    /**
     * @param ringtoneName the ringtoneName to set
     */
    public void setRingtoneName(String ringtoneName) {
        this.mRingtoneName = ringtoneName;
    }

   
    @Override
    public String getButtonText() {
        // Button text and state are always null, and both setters discard their argument.
        return null;
    }

    @Override
    public void setButtonText(String string) {}

    @Override
    public String getButtonState() {
        return null;
    }

    @Override
    public void setButtonState(String string) {}

    /**
     * Returns "artist - title" for a Song asset (artist "A", title "B" gives "A - B"), and a
     * resource string for a SystemTone or Shuffle asset. It returns null when there is no default
     * rule or the asset is of another type.
     */
    public String getPlayRuleArtistTitleText(){
        PlayRule pr = getDefaultPlayRule();
        String artistTitle = null;
        if(pr != null){
            if(pr.getAsset() instanceof Song){
                artistTitle = ((Song)pr.getAsset()).getArtist() + " - " + ((Song)pr.getAsset()).getTitle();
                
            }
            else if(pr.getAsset() instanceof SystemTone){
                artistTitle = mContext.getResources().getString(R.string.standard_ring_ring);
            }
            else if(pr.getAsset() instanceof Shuffle){
                artistTitle = mContext.getResources().getString(R.string.shuffle_list);
            }
        }
        return artistTitle;
    }
    
    public long getDefaultPlayRuleId(){
        PlayRule pr = getDefaultPlayRule();
        // -1 means no caller, or no rule with schedule ID 1.
        long defaultRuleId = -1;
        if(pr != null){
            defaultRuleId = pr.getId();
        }
        return defaultRuleId;
    }
    
    public long getDefaultAssetId(){
        PlayRule pr = getDefaultPlayRule();
        long defaultAssetId = -1;
        if(pr != null){
            // Requires the chosen rule's asset to be non-null, because its ID is read directly.
            defaultAssetId = pr.getAsset().getId();
        }
        return defaultAssetId;
    }
    
    /**
     * Returns null when there is no caller or no rule matches. When there is a caller, its play
     * rule list must be non-null, because it is dereferenced before any check.
     */
    public PlayRule getDefaultPlayRule(){
        PlayRule defaultPlayRule = null;
        if (mCaller != null) {
            PlayRuleList prl = mCaller.getPlayrules();
            if (prl.getPlayrules() != null && !prl.getPlayrules().isEmpty() && prl.getPlayrules().size() > 0) {
                for (PlayRule pl : prl.getPlayrules()){
                    // The loop does not break, so if several rules have schedule ID 1, the last
                    // one in the list is returned. Rules with a null schedule are skipped.
                    if (pl.getSchedule() != null && pl.getSchedule().getId() == 1) {
                        defaultPlayRule = pl;
                    }
                }
            }
        }
        return defaultPlayRule;
    }
    
    public long getCallerId() {
        // -1 stands for no caller being set.
        return mCaller != null ? mCaller.getId() : -1;
    }
    
    public String getRbtFormattedPhoneNumber(){
        // Strips everything but digits, then drops a leading 1 from an 11-digit result. For
        // example, "+1 (555) 010-0000" becomes "15550100000" and then "5550100000". Ten-digit
        // numbers pass through unchanged. mContactPhone must not be null.
        String phone = mContactPhone.replaceAll("[^0-9]", "");
        if(phone.length() == 11 && phone.startsWith("1")){
            phone = phone.substring(1);
        }
        return phone;
    }
}
