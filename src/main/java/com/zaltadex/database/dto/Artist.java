/*
 * Maps one row of the "artist" table. Its tracks, albums and ringtones are fetched on first use
 * through the ArtistDao set with setDao, always passing true, and are kept afterwards.
 * getTrackCount and getAlbumCount return the sizes of those loaded lists, not the stored
 * track_count and album_count columns, so calling them may query the database.
 */
package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltadex.database.ArtistDao;

import java.util.List;

@DatabaseTable(tableName = "artist")
public class Artist {

    /**
     * TrackDao binds the whole Artist as the artist_id argument of its tracks-for-artist query, so
     * ORMLite matches on this id.
     */
    @DatabaseField(generatedId = true)
    private Long _id;

    @DatabaseField(canBeNull = false)
    private String source;

    /**
     * Unlike Album's source_id, this column accepts null.
     */
    @DatabaseField(columnName = "source_id")
    private String sourceId;

    @DatabaseField(canBeNull = false)
    private String name;

    /**
     * Sets the stored track_count value, which getTrackCount never reads.
     */
    public void setTrackCount(int n) {
        this.trackCount = n;
    }

    public void setAlbumCount(int n) {
        this.albumCount = n;
    }

    @DatabaseField(columnName = "track_count")
    private int trackCount;

    /**
     * tracks, albums, ringtones and mDao are not stored; a null list means it has not been loaded
     * yet.
     */
    private List<Track> tracks;

    private List<Album> albums;

    private List<Ringtone> ringtones;

    @DatabaseField(columnName = "album_count")
    private int albumCount;

    @DatabaseField(columnName = "bio")
    private String bio;

    @DatabaseField(columnName = "trusted_image")
    private String trustedImage;

    private ArtistDao mDao;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrustedImage() {
        return trustedImage;
    }

    public void setTrustedImage(String trustedImage) {
        this.trustedImage = trustedImage;
    }

    /**
     * Throws NullPointerException when mDao is unset and the list is not loaded.
     */
    public List<Track> getTracks() {
        if (tracks == null) {
            tracks = mDao.getTrackList(this, true);
        }
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Album> getAlbums() {
        if (albums == null) {
            albums = mDao.getAlbumList(this, true);
        }
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public List<Ringtone> getRingtones() {
        if (ringtones == null) {
            ringtones = mDao.getRingtoneList(this, true);
        }
        return ringtones;
    }

    public void setRingtones(List<Ringtone> ringtones) {
        this.ringtones = ringtones;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    /**
     * Example: with three tracks loaded this returns 3, even if the track_count column holds 0.
     */
    public int getTrackCount() {
        return getTracks().size();
    }

    public int getAlbumCount() {
        return getAlbums().size();
    }

    public ArtistDao getDao() {
        return mDao;
    }

    public void setDao(ArtistDao dao) {
        this.mDao = dao;
    }
}
