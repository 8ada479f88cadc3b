/*
 * Capability whose values are a set of ContentItemType constants, starting empty; getContentTypes
 * returns that set itself, and equality and hashing depend on it alone.
 */
package com.zaltadex.store.storefront.dto.capabilities;

import com.zaltadex.store.storefront.dto.ContentItemType;

import java.util.EnumSet;

public class ContentTypeCapability extends Capability {

    private static final long serialVersionUID = 1L;
    
    private EnumSet<ContentItemType> values = EnumSet.noneOf(ContentItemType.class);
    
    public EnumSet<ContentItemType> getContentTypes() {
        return values;
    }

    /**
     * A null argument makes EnumSet.copyOf throw NullPointerException.
     */
    public void setContentTypes(EnumSet<ContentItemType> contentTypes) {
        //Let's create a copy
        this.values = EnumSet.copyOf(contentTypes);
    }
    
    /**
     * Returns false when the type is already in the set; a null type makes EnumSet throw
     * NullPointerException.
     */
    public boolean addContentType(ContentItemType contentItemType) {
        // TODO: Consider whether adding safe checks (e.g. not null) is necessary.
        return this.values.add(contentItemType);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // An empty set hashes to 0, giving 31.
        result = prime * result + ((values == null) ? 0 : values.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class and ignores the inherited capability type.
        if (getClass() != obj.getClass())
            return false;
        ContentTypeCapability other = (ContentTypeCapability) obj;
        if (values == null) {
            if (other.values != null)
                return false;
        } else if (!values.equals(other.values))
            return false;
        return true;
    }
}
