/*
 * Describes a promotional banner: the kind of content it points to, the target's id, a display
 * name and an image. The kind is held as an enum but exchanged in JSON as its string, through a
 * string getter and a private annotated setter. The enum-typed accessors are hidden from Jackson,
 * and bannerId is kept out of JSON entirely.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.url.HasImageUrl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class BannerBaseDTO implements Serializable, HasImageUrl {

    private static final long serialVersionUID = 6296290345298328802L;

    /**
     * Each constant carries the string used in JSON; toString returns it, and fromString maps back
     * through a lookup built once when the enum loads.
     */
    public static enum BannerContentType {
        TRACK("track"),
        ALBUM("album"),
        RING_TONE("realtone"),
        RINGBACK_TONE("ringback"),
        ARTIST("artist"),
        CHART("chart"),
        URL("url"),
        BUNDLE("bundle"),
        SUBSCRIPTION("subscription");

        private static Map<String,BannerContentType> sTypeStringMap = new HashMap<String, BannerContentType>();  

        static {
            // Runs after every constant exists and after the map field above is initialised, so
            // values() is complete and the map is ready; RING_TONE is stored under realtone, so
            // fromString("realtone") gives RING_TONE.
            for( BannerContentType type : BannerContentType.values()) {
                sTypeStringMap.put(type.getTypeString(), type);
            }
        }

        private final String typeString;
        BannerContentType(String type) {
            typeString = type;
        }

        public String getTypeString() {
            return typeString;
        }

        @Override
        public String toString() {
            return typeString;
        }
        
        /**
         * Exact, case-sensitive lookup; an unknown or null name returns null instead of throwing.
         */
        public static BannerContentType fromString( String name ) {
            return sTypeStringMap.get( name );
        }
    }

    private BannerContentType type;
	private String imageURL;
	private String targetId;
	private String name;
	private String bannerId;
    
    public BannerBaseDTO()
    {
    }
    
	public BannerBaseDTO(String targetId, String name, BannerContentType type, String imageURL) {
		super();
        this.type = type;
        this.imageURL = imageURL;
		this.name = name;
		this.targetId = targetId; 
	}

	@JsonProperty("type")
    public String getTypeAsString() {
        // Calls toString on the enum, so serialising a banner whose type was never set throws
        // NullPointerException.
        return type.toString();
    }
    
    @JsonIgnore
    public BannerContentType getType() {
        return type;
    }

	@JsonIgnore
    public void setType(BannerContentType type) {
        this.type = type;
    }

	/**
	 * Private yet annotated, so Jackson still uses it for input; an unrecognised type string
	 * leaves type null.
	 */
	@JsonProperty("type")
    private void setTypeAsString(String type) {
        this.type = BannerContentType.fromString(type);
    }

    @Override
    @JsonProperty("image_url")
    public String getImageURL() { return imageURL; }
    
    @Override
    @JsonProperty("image_url")
    public void setImageURL(String imageURL)  { this.imageURL = imageURL; }
    
    /**
     * targetId travels under the JSON key id, while bannerId, which neither constructor sets,
     * stays out of JSON.
     */
    @JsonProperty("id")
    public void setTargetId(String targetId)  { this.targetId = targetId; }

    @JsonProperty("id")
    public String getTargetId() { return targetId; }
    
    public void setName(String name)  { this.name = name; }
    
    public String getName() { return name; }
    
    @JsonIgnore
    public String getBannerId() { return bannerId; }
    
    @JsonIgnore
    public void setBannerId(String bannerId)  { this.bannerId = bannerId; }
    
}
