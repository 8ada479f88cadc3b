/*
 * Fetches a bundle as a BundleDTO from content/bundle/{id}, optionally with an imageWidth query
 * parameter. The nested builder comes from request() and collects the id, a content type that
 * defaults to BUNDLE, and the width. Its validate rejects a missing id or type, and construct
 * hands the builder to the constructor, which copies all three values. Unlike
 * GetBundleAlternateRequest, the URL never gets an alternate suffix; a non-BUNDLE type only adds
 * its type string as a path element before the id.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.bundle.BundleDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

/**
 * Gets a bundle as BundleDTO
 */
public class GetBundleRequest extends CatalogRequest<BundleDTO> {

    private final ContentItemType contentType;
    private final String contentID;
    private Integer imageWidth = null;

    protected GetBundleRequest(GetBundleRequestBuilder builder) {
        super(builder);

        contentType = builder.contentType;
        contentID = builder.contentID;
        imageWidth = builder.imageWidth;
    }

    public static GetBundleRequestBuilder request() {
        return new GetBundleRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder url = super.getURL();
        url.appendPathElement("content").appendPathElement("bundle");
        // Example: id b7 with the default type gives content, bundle, b7; a type T gives content,
        // bundle, T's type string, b7.
        if (ContentItemType.BUNDLE != contentType) {
            url.appendPathElement(contentType.getTypeString());
        }
        url.appendPathElement(contentID);
        // A null width adds no parameter.
        if (imageWidth != null) {
            url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
        }
        return url;
    }

    public static class GetBundleRequestBuilder
            extends
            CatalogRequest.AbstractCatalogRequestBuilder<BundleDTO, GetBundleRequest, GetBundleRequestBuilder> {
        private ContentItemType contentType = ContentItemType.BUNDLE;
        private String contentID;
        private Integer imageWidth = null;

        /**
         * @see GetBundleAlternateRequest
         */
        @Deprecated
        public GetBundleRequestBuilder contentType(ContentItemType contentType) {
            // Replaces the BUNDLE default; passing null makes validate fail.
            this.contentType = contentType;
            return self();
        }

        public GetBundleRequestBuilder contentID(String itemID) {
            this.contentID = itemID;
            return self();
        }

        public GetBundleRequestBuilder imageWidth(Integer imageWidth) {
            this.imageWidth = imageWidth;
            return self();
        }

        @Override
        public void validate() {
            // Both checks are needed because getURL appends contentID as given and calls
            // getTypeString on any type other than BUNDLE, including null.
            if (contentID == null) {
                throw new IllegalStateException("A content id must be specified.");
            }

            if (contentType == null) {
                throw new IllegalStateException("A content type must be specified.");
            }
        }

        @Override
        protected GetBundleRequestBuilder self() {
            return this;
        }

        @Override
        protected GetBundleRequest construct() {
            return new GetBundleRequest(this);
        }
    }
}
