/*
 * Carries one track row between ORMLite and the app. ORMLite reads and writes the annotated fields
 * directly, not through the setters, so the key field holds the encrypted string from setKey or
 * from the database. The accessors pass values through unchanged with two exceptions. Duration is
 * read back as an int, and the key is encrypted in setKey and decrypted in getKey using
 * KeyEncryptionHelper's static password. Because that state is shared, a password must be set
 * before a non-null key is set or read.
 */
package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltadex.database.KeyEncryptionHelper;

import java.util.Date;

/**
 * Maps the track table. Column names are those of the track rebuild SQL in
 * LwmMediaOrmLiteDbHelper. The DRM key of a rental is kept in the key column only in the form
 * KeyEncryptionHelper gives it, so it can be read back only with the rental database key.
 */
@DatabaseTable(tableName = "track")
public class Track {

    /**
     * Null until the row is created, when ORMLite fills in the generated key.
     */
    @DatabaseField(generatedId = true)
    private Long _id;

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

    @DatabaseField(columnName = "album_id")
    private String albumId;

    @DatabaseField(columnName = "album_name")
    private String albumName;

    /**
     * Boxed, so a missing track number stays null rather than becoming 0.
     */
    @DatabaseField(columnName = "track_number")
    private Integer trackNumber;

    @DatabaseField(columnName = "file_location")
    private String fileLocation;

    /**
     * The encrypted DRM key, null when the track has none.
     */
    @DatabaseField(columnName = "key")
    private String key;

    @DatabaseField(columnName = "play_count")
    private int playCount;

    @DatabaseField(columnName = "play_count_update")
    private int playCountUpdate;

    @DatabaseField(columnName = "last_played")
    private Date lastPlayed;

    @DatabaseField
    private boolean favorite;

    @DatabaseField(columnName = "item_id")
    private String itemId;

    @DatabaseField(columnName = "image_url")
    private String imageURL;

    @DatabaseField
    private int position;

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

    /**
     * Keeps the low 32 bits of the stored seconds, so in-range values such as 245 pass unchanged.
     */
    public int getDurationAsInt() {
        return (int) duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public Integer getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(Integer trackNumber) {
        this.trackNumber = trackNumber;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    /**
     * Decrypts the stored key with the rental database key given to KeyEncryptionHelper.
     */
    public String getKey() {
        // Decrypts on every call, with nothing cached. Null stays null. With no password, or with
        // a value stored under another password, it throws IllegalStateException. A Track loaded
        // before KeyEncryptionHelper.rekey still holds the old ciphertext in memory, so reload it
        // first.
        return KeyEncryptionHelper.decrypt(key);
    }

    public void setKey(String key) {
        // Null clears the key without needing a password, but a non-null key with no password
        // throws IllegalStateException. Each call draws a fresh random IV, so setting the same key
        // twice stores different strings.
        this.key = KeyEncryptionHelper.encrypt(key);
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /**
     * Changes only this object; the play_count column changes once the track is saved through its
     * DAO.
     */
    public void incrementPlayCount() {
        playCount++;
    }

    public int getPlayCountUpdate() {
        return playCountUpdate;
    }

    public void setPlayCountUpdate(int playCountUpdate) {
        this.playCountUpdate = playCountUpdate;
    }

    public void setLastPlayed(Date lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
