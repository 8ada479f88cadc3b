/*
 * Fetches a playlist as a PlaylistDTO through AbstractGetContentRequest and adds optional offset
 * and max query parameters to the URL the base class builds. The builder fixes the inherited type
 * field to PLAYLIST when it is created. The request's constructor copies offset and max from the
 * builder.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.support.AbstractGetContentRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetPlaylistRequest extends AbstractGetContentRequest<PlaylistDTO> {

    private final Integer offset;
    private final Integer max;

    protected GetPlaylistRequest(GetPlaylistRequestBuilder builder) {
        super(builder);

        this.offset = builder.offset;
        this.max = builder.max;
    }

    public static GetPlaylistRequestBuilder request() {
        return new GetPlaylistRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        // The base URL is built first, and paging parameters go after whatever it already holds;
        // for example, offset 0 and max 50 add offset=0 then max=50.
        URLBuilder url = super.getURL();

        if (offset != null) {
            url.addParam(new EnhancedNameValuePair("offset", offset));
        }
        if (max != null) {
            url.addParam(new EnhancedNameValuePair("max", max));
        }

        return url;
    }

    public static class GetPlaylistRequestBuilder
            extends
            AbstractGetContentRequestBuilder<PlaylistDTO, GetPlaylistRequest, GetPlaylistRequestBuilder> {
        private Integer offset;
        private Integer max;

        /**
         * The constructor is private, so builders come only from request(); setting the inherited
         * type here means callers never choose it.
         */
        private GetPlaylistRequestBuilder() {
            super.type = ContentItemType.PLAYLIST;
        }

        @Override
        protected GetPlaylistRequestBuilder self() {
            return this;
        }

        @Override
        protected GetPlaylistRequest construct() {
            return new GetPlaylistRequest(this);
        }

        public GetPlaylistRequestBuilder offset(int offset) {
            this.offset = offset;
            return self();
        }

        public GetPlaylistRequestBuilder max(int max) {
            this.max = max;
            return self();
        }
    }
}
