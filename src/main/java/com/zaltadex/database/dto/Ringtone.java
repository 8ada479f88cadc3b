/*
 * Carries one ringtone row between ORMLite and the app. ORMLite fills and saves the annotated
 * fields directly, while callers use the getters and setters. These pass values through unchanged
 * except for the MediaStore URI, which is converted between Uri and String on each access. Source,
 * source id, title and item id are marked non-null, so they must be set before the row is created.
 */
package com.zaltadex.database.dto;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the ringtone table, with the columns of the ringtone SQL in LwmMediaOrmLiteDbHelper. The
 * MediaStore URI is stored as its string form.
 */
@DatabaseTable(tableName = "ringtone")
public class Ringtone {

    /**
     * Null on a new object; ORMLite sets it from the generated key when the row is created.
     */
    @DatabaseField(generatedId = true)
    private Long _id;

    /**
     * Marked non-null for ORMLite, as are sourceId, title and itemId below.
     */
    @DatabaseField(canBeNull = false)
    private String source;

    @DatabaseField(canBeNull = false, columnName = "source_id")
    private String sourceId;

    @DatabaseField(canBeNull = false)
    private String title;

    @DatabaseField(columnName = "primary_artist_id")
    private String primaryArtistId;

    @DatabaseField(columnName = "primary_artist_name")
    private String primaryArtistName;

    /**
     * In seconds.
     */
    @DatabaseField
    private long duration;

    @DatabaseField(columnName = "file_location")
    private String fileLocation;

    @DatabaseField(canBeNull = false, columnName = "item_id")
    private String itemId;

    @DatabaseField(columnName = "image_url")
    private String imageURL;

    /**
     * Holds the Uri's string form; only the two URI accessors below read or write it.
     */
    @DatabaseField(columnName = "android_media_uri")
    private String androidMediaURI;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrimaryArtistId() {
        return primaryArtistId;
    }

    public void setPrimaryArtistId(String primaryArtistId) {
        this.primaryArtistId = primaryArtistId;
    }

    public String getPrimaryArtistName() {
        return primaryArtistName;
    }

    public void setPrimaryArtistName(String primaryArtistName) {
        this.primaryArtistName = primaryArtistName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Parses a new Uri on each call; a stored null gives null, not an empty Uri.
     */
    public Uri getAndroidMediaURI() {
        return androidMediaURI != null ? Uri.parse(androidMediaURI) : null;
    }

    /**
     * A null Uri clears the column; otherwise its string form is kept for the getter to parse
     * back.
     */
    public void setAndroidMediaURI(Uri androidMediaURI) {
        this.androidMediaURI = androidMediaURI != null ? androidMediaURI.toString() : null;
    }

}
