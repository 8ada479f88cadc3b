package com.zaltadex.catalog.client2.dto.content;

import java.util.HashMap;
import java.util.Map;

/**
 * The catalog's content types. The type string is the wire form: the "type" label of content in
 * JSON, and the type segment or parameter of request URLs. toString() gives it too.
 */
public enum ContentItemType {

    ALBUM("album"),
    APPLICATION("app"),
    ARTIST("artist"),
    BUNDLE("bundle"),
    GAME("game"),
    PLAYLIST("playlist"),
    RINGBACK_TONE("ringback"),
    RING_TONE("realtone"),
    TRACK("track");

    private static Map<String, ContentItemType> sTypeStringMap = new HashMap<String, ContentItemType>();

    static {
        for (ContentItemType type : values()) {
            sTypeStringMap.put(type.getTypeString(), type);
        }
    }

    private final String typeString;

    private ContentItemType(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeString() {
        return typeString;
    }

    @Override
    public String toString() {
        return typeString;
    }

    /**
     * @return the type with this type string, or null if there is none.
     */
    public static ContentItemType valueOfTypeString(String typeString) {
        return sTypeStringMap.get(typeString);
    }

    /**
     * Same as {@link #valueOfTypeString(String)}.
     */
    public static ContentItemType getContentItemType(String typeString) {
        return sTypeStringMap.get(typeString);
    }
}
