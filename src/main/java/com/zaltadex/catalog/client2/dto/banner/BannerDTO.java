/*
 * Carries one banner: what kind of item it points at, the target's id, a display name and an image
 * address. The nested enum maps each kind to a short lowercase wire string and back, using a
 * lookup table that is filled once when the enum class loads.
 */
package com.zaltadex.catalog.client2.dto.banner;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BannerDTO implements Serializable {

    private static final long serialVersionUID = -8988829229352037868L;
    
    private BannerTargetType type;
    private String id;
    private String name;
    private String imageUrl;
  
    public enum BannerTargetType {
  
        APPLICATION("app"),
        GAME("game"),
        TRACK("track"),
        ALBUM("album"),
        RING_TONE("realtone"),
        RINGBACK_TONE("ringback"),
        ARTIST("artist"),
        CHART("chart"),
        URL("url"), 
        SUBSCRIPTION("subscription");
    
        private final String typeString;
        /**
         * Filled in the static block below rather than in the constructor, because enum
         * constructors cannot touch non-constant static fields.
         */
        private static Map<String, BannerTargetType> sTypeStringMap = new HashMap<String, BannerTargetType>();
        
        static {
            for (BannerTargetType type : BannerTargetType.values()) {
                sTypeStringMap.put(type.getTypeString(), type);
            }
        }
        
        BannerTargetType(String typeString) {
            this.typeString = typeString;
        }
    
        public String getTypeString() {
            return typeString;
        }
    
        @Override
        public String toString() {
            // Returns the wire string, not the constant name, so RING_TONE prints as realtone.
            return typeString;
        }
        
        public static BannerTargetType getBannerTargetTypeByTypeString(String name) {
            // The lookup is exact and case-sensitive: ringback gives RINGBACK_TONE, while
            // RINGBACK_TONE, an unknown string or null gives null.
            return sTypeStringMap.get(name);
        }
    }

    public BannerTargetType getType() {
        return type;
    }

    public void setType(BannerTargetType type) {
        this.type = type;
    }

    public String getImageURL() {
        return imageUrl;
    }

    public void setImageURL(String imageURL) {
        this.imageUrl = imageURL;
    }
    
    public void setId(String targetId) {
        this.id = targetId;
    }
    
    public String getID() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
