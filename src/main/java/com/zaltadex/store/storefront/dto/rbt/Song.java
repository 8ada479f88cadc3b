/*
 * Describes a song asset with catalogue text fields, dates and prices kept as strings, an expiry
 * status and two optional renewal flags. The Boolean flags use null to mean unset: isRenewable
 * defaults to true and isAutoRenew to false, while getRenewable and getAutoRenew expose the raw
 * value and the clear methods reset it to null. Every constructor marks the asset type as SONG.
 */
package com.zaltadex.store.storefront.dto.rbt;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Song extends Asset {
	private static final long serialVersionUID = 2L;

	public enum Status {
        EXPIRED
    }

    private Status status;

    private String expdate;

    private String validdate;

    private String preview;

    private String title;

    private String lang;

    private String artist;

    private String genre;

    private String contentkey;

    private Boolean renew;

    /**
     * Gson reads and writes this JSON key. It matches the field name, so the key stays the same
     * even if the Java field is renamed.
     */
    @SerializedName("autoRenew")
    private Boolean autoRenew;
    
    private String price;

    @SerializedName("renewPrice")
    private String renewPrice;
    
    // The following member variables are not serialized, used only locally
    private transient String m_catalogContentType;
    /**
     * Like the field above, these transient fields are skipped by Java serialization and by Gson's
     * default settings, so their values are lost when a Song is serialized and read back.
     */
    private transient String m_imageUrl;
    private transient BigDecimal m_RetailPrice;

    public Song() {
   		setType(AssetType.SONG);
    }

    /**
     * Sets only the type and id; the title and all other fields stay null.
     */
    public Song(long Id) {
    	setType(AssetType.SONG);
    	id = Id;
    }

    public Song(long id, String title) {
    	super(AssetType.SONG);
        this.id = id;
        this.setType(AssetType.SONG);
        this.title = title;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * @deprecated Use {@link #setExpirationDateString(String)} 
     * @param expdate
     */
    @Deprecated
    public void setExpdate(String expdate) {
        this.expdate = expdate;
    }

    /**
     * @deprecated use {@link #getExpirationDateString()}
     */
    @Deprecated
    public String getExpdate() {
        return expdate;
    }

    /**
     * Writes the same expdate field as the deprecated setExpdate, so the old and new accessors can
     * be used interchangeably.
     */
    public void setExpirationDateString(String expdate) {
        this.expdate = expdate;
    }

    public String getExpirationDateString() {
        return expdate;
    }

    public String getContentkey() {
        return contentkey;
    }

    public void setContentkey(String contentkey) {
        this.contentkey = contentkey;
    }

    public String getValiddate() {
        return validdate;
    }

    public void setValiddate(String validdate) {
        this.validdate = validdate;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
 
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    // Defaults to true when unset
    public boolean isRenewable() {
        // After setRenewable(false) this returns false, and after clearRenewable it returns true
        // again.
        return renew == null ? true : renew;
    }

    /**
     * Unlike isRenewable, this returns null when the flag is unset, which lets callers tell an
     * unspecified flag from an explicit value.
     */
    public Boolean getRenewable() {
        return renew;
    }

    public void setRenewable(boolean renew) {
        this.renew = renew;
    }

    public void clearRenewable() {
        renew = null;
    }

    // Defaults to false when unset
    public boolean isAutoRenew() {
        // Before any set, or after clearAutoRenew, this returns false; only an explicit
        // setAutoRenew(true) yields true.
        return autoRenew == null ? false : autoRenew;
    }

    public Boolean getAutoRenew() {
        return autoRenew;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public void clearAutoRenew() {
        autoRenew = null;
    }

    public String getRenewPrice() {
        return renewPrice;
    }

    public void setRenewPrice(String renewPrice) {
        this.renewPrice = renewPrice;
    }

    public String getImageUrl() { 
            return m_imageUrl; 
    }        
  
    public void setImageUrl(String m_imageUrl) {
            this.m_imageUrl = m_imageUrl;
    }

    public String getCatalogContentType() {
    	return m_catalogContentType;
    }
    
    public void setCatalogContentType(String m_catalogContentType) {
    	this.m_catalogContentType = m_catalogContentType;
    }
    
    public BigDecimal getRetailPrice() {
    	return m_RetailPrice; 
    }
    
    public void setRetailPrice(BigDecimal m_RetailPrice) {
    	this.m_RetailPrice = m_RetailPrice;
    }
}
