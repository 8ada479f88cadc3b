/*
 * Capability whose values are a set of content categories, each tied to a lower-case external
 * string; equality and hashing use only that set.
 */
package com.zaltadex.store.storefront.dto.capabilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class ContentModeCapability extends Capability {

    private static final long serialVersionUID = 1L;
    
    public enum ContentCategory {
        TRACK("track"),
        RING_TONE("realtone"),
        RINGBACK_TONE("ringback");
        
        /**
         * Filled by the static block, mapping each type string back to its constant, such as
         * ringback to RINGBACK_TONE.
         */
        private static Map<String, ContentCategory> sTypeStringMap = new HashMap<String, ContentCategory>();
        static {
            for (ContentCategory contentCategory : ContentCategory.values()) {
                sTypeStringMap.put(contentCategory.getTypeString(), contentCategory);
            }
        }

        private final String typeString;
    
        private ContentCategory(String typeString) {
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
         * Returns null for an unknown string; valueOfTypeString does the same lookup.
         */
        public static ContentCategory getContentCategory(String typeString) {
            return sTypeStringMap.get(typeString);
        }
        
        public static ContentCategory valueOfTypeString(String typeString) {
            return sTypeStringMap.get(typeString);
        }
    }
    
    private EnumSet<ContentCategory> values = EnumSet.noneOf(ContentCategory.class);
    
    /**
     * Returns the held set, not a copy, so changes made through it alter this object.
     */
    public EnumSet<ContentCategory> getContentCategories() {
        return values;
    }

    /**
     * A null argument makes EnumSet.copyOf throw NullPointerException; an empty set is accepted.
     */
    public void setContentCategories(EnumSet<ContentCategory> contentCategories) {
        //Let's create a copy
        this.values = EnumSet.copyOf(contentCategories);
    }
    
    /**
     * Returns false when the category was already present; EnumSet rejects null with
     * NullPointerException.
     */
    public boolean addContentCategory(ContentCategory contentItemCategory) {
        // TODO: Consider whether adding safe checks (e.g. not null) is necessary.
        return this.values.add(contentItemCategory);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With an empty set the set hash is 0, so the result is 31 * 1 + 0 = 31.
        result = prime * result + ((values == null) ? 0 : values.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class and ignores the inherited capability type when comparing.
        if (getClass() != obj.getClass())
            return false;
        ContentModeCapability other = (ContentModeCapability) obj;
        if (values == null) {
            if (other.values != null)
                return false;
        } else if (!values.equals(other.values))
            return false;
        return true;
    }
}
