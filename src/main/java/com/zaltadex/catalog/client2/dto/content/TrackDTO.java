package com.zaltadex.catalog.client2.dto.content;

import com.zaltadex.catalog.client2.dto.content.availability.AvailabilityDTO;

import java.util.List;

/**
 * The JavaBean class representing a track, with all its information deserialized.
 */
public class TrackDTO extends ArtistCreatedContentDTO implements PotentiallyExplicitItem {

    private static final long serialVersionUID = -6359137347408624781L;

    private String trackName;
    /**
     * A primitive, so an unset duration reads as 0 rather than null.
     */
    private int duration;
    private Long labelId;
    private String labelName;
    private String isrc;
    private String genreId;
    private String genreName;
    private boolean explicitFlag;
    private String clearanceStatusCode;
    /**
     * A boxed Integer, so an unknown track number stays null and is not confused with 0.
     */
    private Integer trackNumber;
    /**
     * Held as a string, so any value is kept as given and not checked as a number.
     */
    private String volumeNumber;
    /**
     * The album ID and name are set separately; nothing checks that they refer to the same album.
     */
    private String albumId;
    private String albumName;

    public TrackDTO() {
        // Fixes the type to TRACK; setType can still change it later.
        super(ContentItemType.TRACK);
    }

    @Override
    public String getItemName() {
        // The item name is the track name and is null until setTrackName is called.
        return getTrackName();
    }

    /**
     * Obtains the name of the artist.
     * @return The name of the artist, or "Unknown Artist" if it is not set.
     * @see #getPrimaryArtistName()
     * @deprecated Use #{@link #getPrimaryArtistName}. This name is not technically correct.
     */
    @Deprecated
    public String getArtistName() {
        // Same result as getPrimaryArtistName, including the "Unknown Artist" fallback.
        return getPrimaryArtistName();
    }

    /**
     * Sets the name of the artist.
     * @param artistName The new name of the artist.
     * @see #getArtistName()
     * @deprecated Use #{@link #setPrimaryArtistName}. This name is not technically correct.
     */
    @Deprecated
    public void setArtistName(String artistName) {
        // Stores the name as given; blank names only turn into "Unknown Artist" when read.
        setPrimaryArtistName(artistName);
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    /**
     * Obtains the duration of the track, in seconds.
     * @return The duration.
     */
    public int getDurationInSeconds() {
        return duration;
    }

    /**
     * Sets the duration of the track.
     * @param durationInSeconds The length, in seconds.
     */
    public void setDurationInSeconds(int durationInSeconds) {
        this.duration = durationInSeconds;
    }

    /**
     * Obtains the ID of the label that issues this track, if available.
     * @return The label ID, or null if unknown.
     */
    public Long getLabelID() {
        return labelId;
    }

    /**
     * Sets the ID of the label that issues this track.
     * @param labelId The new label ID. It may be {@code null} if the label
     *                is unknown.
     */
    public void setLabelID(Long labelId) {
        this.labelId = labelId;
    }

    /**
     * Obtains the name of the label that issues this track, if available.
     * @return The label name, or null if unknown.
     */
    public String getLabelName() {
        return labelName;
    }

    /**
     * Sets the name of the label that issues this track.
     * @param labelName The new label name. It may be {@code null} if the
     *                  label is unknown.
     */
    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    /**
     * Obtains the ISRC code of the track, if available.
     * @return The ISRC identifier of the content item.
     */
    public String getIsrc() {
        return isrc;
    }

    /**
     * Sets the ISRC code of the track.
     * @param isrc The new ISRC code. It may be {@code null} if not known.
     */
    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    /**
     * Obtains the id by which the work represented by this item is classified, if available.
     * @return The ID of the genre from which this item is marked to be a part of, or null if unknown.
     */
    public String getGenreID() {
        return genreId;
    }

    /**
     * Sets the id of the genre from which this item is marked to be a part of.
     * @param genreId The new ID. It may be {@code null} if the genre is unknown.
     */
    public void setGenreID(String genreId) {
        this.genreId = genreId;
    }

    /**
     * Obtains the name by which the work represented by this item is classified, if available.
     * @return The name of the genre from which this item is marked to be a part of, or null if unknown.
     */
    public String getGenreName() {
        return genreName;
    }

    /**
     * Sets the name of the genre from which this item is marked to be a part of.
     * @param genreName The new name. It may be {@code null} if the genre is unknown.
     */
    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    @Override
    public boolean getExplicitFlag() {
        return explicitFlag;
    }

    @Override
    public void setExplicitFlag(boolean explicitFlag) {
        this.explicitFlag = explicitFlag;
    }

    public void setClearanceStatusCode(String clearanceStatusCode) {
        this.clearanceStatusCode = clearanceStatusCode;
    }

    public String getClearanceStatusCode() {
        return clearanceStatusCode;
    }

    /**
     * Returns the track number on its release, or null if unknown.
     * @return The track number.
     */
    public Integer getTrackNumber() {
        // May be null when the track number is unknown. Unboxing it into an int would then throw.
        return trackNumber;
    }

    /**
     * Sets the track number on its release.
     * @param trackNumber The new track number.
     */
    public void setTrackNumber(Integer trackNumber) {
        this.trackNumber = trackNumber;
    }

    /**
     * Returns the volume number on its release, or null if unknown.
     * @return The volume number.
     */
    public String getVolumeNumber() {
        return volumeNumber;
    }

    /**
     * Sets the volume number on its release.
     * @param volumeNumber The new volume number. It can be {@code null}.
     */
    public void setVolumeNumber(String volumeNumber) {
        this.volumeNumber = volumeNumber;
    }

    /**
     * Returns the ID of the album that this track belongs to.
     * @return The album ID. It may be null if unknown or the item does not belong to an album.
     */
    public String getAlbumID() {
        // May be null for a track that has no album or whose album is unknown.
        return albumId;
    }

    /**
     * Sets the ID of the album that this track belongs to.
     * @param albumId The new album ID.
     */
    public void setAlbumID(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    @Override
    public void setAvailability(List<AvailabilityDTO> availability) {
        // The list is stored before the loop, so a null list is kept and then throws
        // NullPointerException.
        super.setAvailability(availability);
        // Availability items without a right are assumed to be downloads.
        for (AvailabilityDTO availabilityDTO : availability) {
            if (availabilityDTO.getRight() == null) {
                // Tracks default to DOWNLOAD, as ring tones do; ringbacks use RENTAL.
                availabilityDTO.setRight(AvailabilityDTO.AvailabilityRights.DOWNLOAD);
            }
        }
    }
}
