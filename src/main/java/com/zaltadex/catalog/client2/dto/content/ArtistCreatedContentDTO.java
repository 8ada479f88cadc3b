package com.zaltadex.catalog.client2.dto.content;

public abstract class ArtistCreatedContentDTO extends ContentDTO {

    private static final long serialVersionUID = -733969632680581483L;

    private String primaryArtistName;
    private Long primaryArtistId;

    public ArtistCreatedContentDTO() {}

    public ArtistCreatedContentDTO(ContentItemType type) {
        super(type);
    }

    /**
     * Returns "Unknown Artist" when the name is null, empty or only whitespace, so "  " gives
     * "Unknown Artist". Use getRawPrimaryArtistName to tell a missing name from a real one.
     */
    public String getPrimaryArtistName() {
        if (primaryArtistName == null || primaryArtistName.trim().equals(""))
            return "Unknown Artist";
        return primaryArtistName;
    }

    /**
     * Returns the name of the artist or Null if unknown.
     * @return The name of the artist or Null if unknown.
     */
    public String getRawPrimaryArtistName() {
        // Unlike getPrimaryArtistName, this gives no fallback: null, "" or blanks come back as
        // stored.
        return primaryArtistName;
    }

    public void setPrimaryArtistName(String artistName) {
        this.primaryArtistName = artistName;
    }

    public Long getPrimaryArtistID() {
        return primaryArtistId;
    }

    public void setPrimaryArtistID(Long artistId) {
        this.primaryArtistId = artistId;
    }

}
