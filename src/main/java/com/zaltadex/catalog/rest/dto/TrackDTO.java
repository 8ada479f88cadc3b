/*
 * Holds one track's catalog data for JSON exchange through Jackson 1.x. Each field is bound to a
 * snake_case key on both its getter and its setter, so reading and writing use the same names. It
 * extends ContentDTO, reusing its id, type and availability, and sends the id through dedicated
 * track-id serializer classes. As a ChartableItem it reports the TRACK chart type, takes its type
 * string from that, and uses the track name as its caption. Setting availability also fills in a
 * missing right on each entry.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.availability.AvailabilityDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartableItem;
import com.zaltadex.catalog.rest.dto.url.HasPreviewUrl;
import com.zaltadex.catalog.rest.dto.url.HasPurchaseUrl;
import com.zaltadex.catalog.rest.util.CdsJsonTrackIdDeserializer;
import com.zaltadex.catalog.rest.util.CdsJsonTrackIdSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TrackDTO extends ContentDTO implements Serializable, HasPreviewUrl, HasPurchaseUrl, ChartableItem {
	private static final long serialVersionUID = 7648554112904400039L;

	private String artistName;
	
	private Long artistId;
	
	private String trackName;
	
	/**
	 * Primitive, so a JSON object without duration leaves 0 rather than null, the same value the
	 * no-arg constructor gives.
	 */
	private int durationInSeconds;
	
	private Long labelId;
	
	private String labelName;
	
	private String isrc;
	
	/**
	 * Non-null default that getPreviewUrl returns until a setter replaces it; an explicit null
	 * from JSON overwrites it.
	 */
	private String previewUrl = "url3/no_data";

	/**
	 * Follows the same rule as previewUrl, for the purchase URL.
	 */
	private String purchaseUrl = "url1/no_data";

	private String genreId;
	
	private String genreName;

	private String explicitFlag;

	private String clearanceStatusCode;
	
	/**
	 * Starts empty so the getter hands back a live, modifiable list; setRelatedContent can replace
	 * it with null.
	 */
	private List<ContentDTO> relatedContent = new ArrayList<ContentDTO>();
	
	private String labelSpecificId;
	
	private String releaseDate;
	
	/**
	 * Handled like relatedContent: empty by default, returned as the same list object, and
	 * replaceable by the setter.
	 */
	private List<ContentDTO> otherFormats = new ArrayList<ContentDTO>();
	
	public TrackDTO() {}
	
	/**
	 * Boxes the primitive artist id into artistId; every other field keeps its default, so
	 * duration is 0 and both URLs hold their fixed strings.
	 */
	public TrackDTO(String artistName, long artistUUID, String trackName) {
		super();
		this.artistName = artistName;
		this.artistId = Long.valueOf(artistUUID);
		this.trackName = trackName;
	}

	/**
	 * Overrides only to attach the serializer; the value still comes from ContentDTO, which keeps
	 * the id.
	 */
	@JsonSerialize(using = CdsJsonTrackIdSerializer.class)
	@Override
	public long getId() {
		return super.getId();
	}
	
	/**
	 * Paired with the getter so an id read from JSON passes through the matching deserializer
	 * before it reaches ContentDTO.
	 */
	@JsonDeserialize(using = CdsJsonTrackIdDeserializer.class)
	@Override
	public void setId(long id) {
		super.setId(id);
	}
	
	/**
	 * The Java name artistName maps to primary_artist_name in JSON; the setter carries the same
	 * key so both directions agree.
	 */
	@JsonProperty("primary_artist_name")
	public String getArtistName() {
		return artistName;
	}

	@JsonProperty("primary_artist_name")
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	@JsonProperty("primary_artist_id")
	public Long getArtistId() {
		return artistId;
	}

	@JsonProperty("primary_artist_id")
	public void setArtistId(Long artistId) {
		this.artistId = artistId;
	}

	@JsonProperty("track_name")
	public String getTrackName() {
		return trackName;
	}
	
	@JsonProperty("track_name")
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	@JsonProperty("duration")
	public int getDurationInSeconds() {
		return durationInSeconds;
	}

	@JsonProperty("duration")
	public void setDurationInSeconds(int durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	@JsonProperty("label_id")
	public Long getLabelId() {
		return labelId;
	}

	@JsonProperty("label_id")
	public void setLabelId(Long labelId) {
		this.labelId = labelId;
	}

	@JsonProperty("label_name")
	public String getLabelName() {
		return labelName;
	}

	@JsonProperty("label_name")
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	@JsonProperty("isrc")
	public String getIsrc() {
		return isrc;
	}

	@JsonProperty("isrc")
	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}

	/**
	 * Both URL getters return the stored value as is, so JSON output shows the default string
	 * whenever no URL was set.
	 */
	@JsonProperty("purchase_url")
	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	@JsonProperty("purchase_url")
	public void setPurchaseUrl(String purchaseUrl) {
		this.purchaseUrl = purchaseUrl;
	}
	
	@JsonProperty("preview_url")
	public String getPreviewUrl() {
		return previewUrl;
	}

	@JsonProperty("preview_url")
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	@JsonProperty("genre_id")
	public String getGenreId() {
		return genreId;
	}

	@JsonProperty("genre_id")
	public void setGenreId(String genreId) {
		this.genreId = genreId;
	}

	@JsonProperty("genre_name")
	public String getGenreName() {
		return genreName;
	}

	@JsonProperty("genre_name")
	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	@JsonProperty("explicit_flag")
	public String getExplicitFlag() {
		return explicitFlag;
	}

	@JsonProperty("explicit_flag")
	public void setExplicitFlag(String explicitFlag) {
		this.explicitFlag = explicitFlag;
	}

	@JsonProperty("clearance_status_code")
	public void setClearanceStatusCode(String clearanceStatusCode) {
		this.clearanceStatusCode = clearanceStatusCode;
	}

	@JsonProperty("clearance_status_code")
	public String getClearanceStatusCode() {
		return clearanceStatusCode;
	}

	/**
	 * Derived rather than stored: the string comes from ChartItemType.TRACK, so it always matches
	 * getChartItemType.
	 */
	@Override
	public String getType() {
		return getChartItemType().getTypeString();
	}

	/**
	 * Ignored by Jackson so the enum is not written next to the type string.
	 */
	@Override
	@JsonIgnore
	public ChartItemType getChartItemType() {
		return ChartItemType.TRACK;
	}

	/**
	 * Follows trackName, so a track without a name has a null caption.
	 */
	@Override
	public String getCaption() {
		return getTrackName();
	}

	@JsonProperty("related_content")
	public List<ContentDTO> getRelatedContent() {
		return relatedContent;
	}

	@JsonProperty("related_content")
	public void setRelatedContent(List<ContentDTO> relatedContent) {
		this.relatedContent = relatedContent;
	}

	@JsonProperty("label_specific_id")
	public String getLabelSpecificId() {
		return labelSpecificId;
	}

	@JsonProperty("label_specific_id")
	public void setLabelSpecificId(String labelSpecificId) {
		this.labelSpecificId = labelSpecificId;
	}

	/**
	 * A null list is stored as it is. Entries are changed in place after the parent stores the
	 * list, so the caller's objects change too.
	 */
	@JsonProperty("availability")
	public void setAvailability(List<AvailabilityDTO> availability) {
		super.setAvailability(availability);
		if (availability == null) {
			return;
		}
		// a missing right defaults to download
		for (AvailabilityDTO availabilityDTO : availability) {
			// The literal-first equals is safe after the null check, so both a null and an empty
			// right count as missing; a right made only of spaces is kept.
			if ((availabilityDTO.getRight() == null) || ("".equals(availabilityDTO.getRight()))) {
				// Writes the lowercase enum name; entries that already have a right are left
				// untouched.
				availabilityDTO.setRight(AvailabilityDTO.AvailabilityRights.DOWNLOAD.toString().toLowerCase());				
			}
		}
	}

	@JsonProperty("other_formats")
	public List<ContentDTO> getOtherFormats() {
		return otherFormats;
	}

	@JsonProperty("other_formats")
	public void setOtherFormats(List<ContentDTO> otherFormats) {
		this.otherFormats = otherFormats;
	}

	/**
	 * Passed through as a plain string with no parsing, so its format is whatever the sender used.
	 */
	@JsonProperty("release_date")
	public String getReleaseDate() {
		return releaseDate;
	}

	@JsonProperty("release_date")
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
}
