/*
 * Fetches a bundle's chart as a ChartDTO from the catalog's content/bundle path. A caller gets a
 * builder from request(), sets a content id and optionally a content type and image width, and the
 * constructor copies those three builder fields into the request. validate and construct are hooks
 * for the shared builder base. getURL extends the base URL: the default BUNDLE type gives
 * content/bundle/{id}/alternate, while any other type puts its type string before the id and
 * leaves off the alternate suffix.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetBundleAlternateRequest extends
        CatalogRequest<ChartDTO> {

    private final String contentID;
    /**
     * Selects the URL shape in getURL; the builder supplies the value and uses BUNDLE as its own
     * default.
     */
    private ContentItemType contentType = ContentItemType.BUNDLE;
    private Integer imageWidth = null;

    protected GetBundleAlternateRequest(GetBundleAlternateRequestBuilder builder) {
        super(builder);

        contentID = builder.contentID;
        contentType = builder.contentType;
        imageWidth = builder.imageWidth;
    }

    public static GetBundleAlternateRequestBuilder request() {
        return new GetBundleAlternateRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder url = super.getURL();
        url.appendPathElement("content").appendPathElement("bundle");
        // Example: id b1 with the default type gives content, bundle, b1, alternate; a type T
        // gives content, bundle, T's type string, b1.
        if (ContentItemType.BUNDLE != contentType) {
            url.appendPathElement(contentType.getTypeString());
        }
        url.appendPathElement(contentID);
        if (ContentItemType.BUNDLE == contentType) {
            url.appendPathElement("alternate");
        }
        // A width of 300 adds imageWidth=300, and null adds no parameter.
        if (imageWidth != null) {
            url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
        }
        return url;
    }

    public static class GetBundleAlternateRequestBuilder
            extends
            CatalogRequest.AbstractCatalogRequestBuilder<ChartDTO, GetBundleAlternateRequest, GetBundleAlternateRequestBuilder> {
        private ContentItemType contentType = ContentItemType.BUNDLE;
        private String contentID;
        private Integer imageWidth = null;

        public GetBundleAlternateRequestBuilder contentType(ContentItemType contentType) {
            this.contentType = contentType;
            return self();
        }

        public GetBundleAlternateRequestBuilder contentID(String itemID) {
            this.contentID = itemID;
            return self();
        }

        public GetBundleAlternateRequestBuilder imageWidth(Integer imageWidth) {
            this.imageWidth = imageWidth;
            return self();
        }

        @Override
        public void validate() {
            // Only the id is checked here; contentType keeps its BUNDLE default unless the caller
            // sets it.
            if (contentID == null) {
                throw new IllegalStateException("A content id must be specified.");
            }
        }

        @Override
        protected GetBundleAlternateRequestBuilder self() {
            return this;
        }

        @Override
        protected GetBundleAlternateRequest construct() {
            return new GetBundleAlternateRequest(this);
        }
    }
}
