/*
 * Maps one row of the "album" table through ORMLite's field annotations. TrackDao.insertTrack
 * looks an album up by source_id and source and creates one when none exists, filling title,
 * sourceId, source, primaryArtistId and primaryArtistName. Track lists are not stored here:
 * getTracks loads them through the AlbumDao set with setDao and keeps the result.
 */
package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltadex.database.AlbumDao;

import java.util.List;

@DatabaseTable(tableName = "album")
public class Album {

    /**
     * ORMLite assigns this id when the row is created, so an Album must be created before it goes
     * into AlbumTrack or AlbumArtist link rows, which is the order insertTrack follows.
     */
    @DatabaseField(generatedId = true)
    private Long _id;

    /**
     * This and the other canBeNull = false columns (sourceId, title, primaryArtistId,
     * primaryArtistName) must be set before create, or the insert fails.
     */
    @DatabaseField(canBeNull = false)
    private String source;

    /**
     * TrackDao looks up existing albums by this column and source.
     */
    @DatabaseField(canBeNull = false, columnName = "source_id")
    private String sourceId;

    @DatabaseField(canBeNull = false)
    private String title;

    @DatabaseField
    private String duration;

    @DatabaseField(canBeNull = false, columnName = "primary_artist_id")
    private String primaryArtistId;

    @DatabaseField(columnName = "album_art")
    private String albumArt;

    @DatabaseField(columnName = "high_res_album_art")
    private String highResAlbumArt;

    @DatabaseField(canBeNull = false, columnName = "primary_artist_name")
    private String primaryArtistName;

    @DatabaseField(columnName = "release_date")
    private String releaseDate;

    /**
     * Stored independently of getTracks; an int that is never set is saved as 0.
     */
    @DatabaseField(columnName = "track_count")
    private int trackCount;

    /**
     * mDao and tracks have no DatabaseField, so they are not stored, and an Album read from the
     * database has a null mDao until setDao is called.
     */
    private AlbumDao mDao;

    private List<Track> tracks;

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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPrimaryArtistId() {
        return primaryArtistId;
    }

    public void setPrimaryArtistId(String artistId) {
        this.primaryArtistId = artistId;
    }

    /**
     * Returns the value given to setAlbumArt, stored in album_art.
     */
    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getHighResAlbumArt() {

        return highResAlbumArt;
    }

    public void setHighResAlbumArt(String highResAlbumArt) {

        this.highResAlbumArt = highResAlbumArt;
    }

    public String getPrimaryArtistName() {
        return primaryArtistName;
    }

    public void setPrimaryArtistName(String primaryArtistName) {

        this.primaryArtistName = primaryArtistName;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String rd) {

        this.releaseDate = rd;

    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    /**
     * Loads on the first call through mDao.getTrackList(this) and returns the same list
     * afterwards. It throws NullPointerException if mDao is unset, and loads again whenever the
     * held list is null, including after setTracks(null).
     */
    public List<Track> getTracks() {
        if (tracks == null) {
            tracks = mDao.getTrackList(this);
        }
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public AlbumDao getDao() {
        return mDao;
    }

    public void setDao(AlbumDao dao) {
        this.mDao = dao;
    }

}
