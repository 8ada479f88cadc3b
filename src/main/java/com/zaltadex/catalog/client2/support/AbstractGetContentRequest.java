/*
 * Base for requests that fetch a single content item. The generic builder collects the item type,
 * item ID, language and image width, and validate rejects a missing type or a blank ID. The
 * request constructor copies these into final fields. getURL extends the parent URL with the path
 * content/type/itemID and adds imageWidth and language as query parameters only when they were
 * set.
 */
package com.zaltadex.catalog.client2.support;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public abstract class  AbstractGetContentRequest <T extends ContentDTO>
extends CatalogRequest<T> 
{
    /**
     * R is the concrete builder type, so the chained setters return the subclass builder without
     * casts at the call site.
     */
    protected abstract static class AbstractGetContentRequestBuilder<T extends ContentDTO, Y extends AbstractGetContentRequest<T>, R extends AbstractGetContentRequestBuilder<T, Y, R>> 
    extends AbstractCatalogRequestBuilder<T, Y, R>
    {
        /**
         * Protected and has no setter here, so a subclass builder must assign it or validate
         * throws.
         */
        protected ContentItemType type;
        private String itemID;
        private String language;
        /**
         * Boxed so that "not set" (null) can be told apart from any width. A null width leaves the
         * query parameter out.
         */
        private Integer imageWidth;
        
        public R language(String language)
        {
            this.language = language;
            return (R)self();
        }

        public R imageWidth(int imageWidth)
        {
        	this.imageWidth = imageWidth;
            return (R)self();
        }
        
        public R itemID(String itemID)
        {
            this.itemID = itemID;
            return (R) self();
        }
        
        /**
         * A whitespace-only ID such as "  " trims to length 0 and is rejected just like null.
         */
        public void validate()
        {
            if (type == null)
            {
                throw new IllegalStateException("A type must be specified.");
            }
            if (itemID == null || itemID.trim().length() == 0)
            {
                throw new IllegalStateException("An item id must be specified.");
            }
        }
    }
    
    private final ContentItemType type;
    private final String itemID;
    private final String language;
    private final Integer imageWidth;
    
    /**
     * Values are copied once at construction, so changing the builder afterwards does not affect a
     * request that has already been built.
     */
    protected AbstractGetContentRequest(AbstractGetContentRequestBuilder<T, ?, ?> builder)
    {
        super(builder);
        
        this.type = builder.type;
        this.itemID = builder.itemID;
        this.language = builder.language;
        this.imageWidth = builder.imageWidth;
    }
    
    @Override
    protected URLBuilder getURL() 
    {
        // For example, type T, ID "42", width 300 and no language give a path ending in
        // content/<T's type string>/42, with the single query parameter imageWidth=300.
        URLBuilder urlBuilder = super.getURL();
        
        urlBuilder.appendPathElement("content")
            .appendPathElement(type.getTypeString())
            .appendPathElement(itemID);

        if (imageWidth != null)
        {
        	urlBuilder.addParam(new EnhancedNameValuePair("imageWidth", imageWidth.intValue()));
        }
        
        if (language != null)
        {
        	urlBuilder.addParam(new EnhancedNameValuePair("language", language));
        }
        
        
        return urlBuilder;
    }
}
