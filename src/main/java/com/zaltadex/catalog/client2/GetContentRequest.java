/*
 * Relies on AbstractGetContentRequest for the URL and all other request behaviour; this class adds
 * only the public type setter and the self() and construct() hooks. The constructor accepts any
 * base builder typed for ContentDTO, not just this one.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.AbstractGetContentRequest;

/**
 * Gets a content item of the given type, such as a track, album or bundle.
 */
public class GetContentRequest extends AbstractGetContentRequest<ContentDTO> {

    protected GetContentRequest(AbstractGetContentRequestBuilder<ContentDTO, ?, ?> builder) {
        super(builder);
    }

    public static GetContentRequestBuilder request() {
        return new GetContentRequestBuilder();
    }

    public static class GetContentRequestBuilder
            extends AbstractGetContentRequestBuilder<ContentDTO, GetContentRequest, GetContentRequestBuilder> {

        public GetContentRequestBuilder type(ContentItemType type) {
            // Writes the base builder's inherited type field and returns this directly; self()
            // would return the same object.
            this.type = type;
            return this;
        }

        @Override
        protected GetContentRequestBuilder self() {
            return this;
        }

        @Override
        protected GetContentRequest construct() {
            return new GetContentRequest(this);
        }
    }
}
