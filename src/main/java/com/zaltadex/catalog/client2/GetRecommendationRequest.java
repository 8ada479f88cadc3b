/*
 * Asks a named recommendation engine for items related to one content item and returns them as a
 * ChartDTO. The builder collects type, item id, engine, max and image width. Its validate runs the
 * base checks and then requires item id, type and engine, and the constructor copies all five
 * fields. getURL builds recommend/{type}/{itemId}, always adds the engine parameter, and adds max
 * and imageWidth only when they are set.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetRecommendationRequest extends CatalogRequest<ChartDTO> {
    private ContentItemType type;
    private String itemId;
    private Integer imageWidth;
    private String engine;
    private Integer max;

    protected GetRecommendationRequest(GetRecommendationRequestBuilder builder) {
        super(builder);

        this.type = builder.type;
        this.itemId = builder.itemId;
        this.engine = builder.engine;
        this.imageWidth = builder.imageWidth;
        this.max = builder.max;
    }

    public static GetRecommendationRequestBuilder request() {
        return new GetRecommendationRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder url = super.getURL();
        // Example: type T, item i9, engine e and max 5 give recommend, T's toString, i9, then
        // engine=e and max=5.
        url.appendPathElement("recommend").appendPathElement(type.toString()).appendPathElement(itemId);
        url.addParam(new EnhancedNameValuePair("engine", engine));

        if (max != null) {
            url.addParam(new EnhancedNameValuePair("max", max));
        }

        if (imageWidth != null) {
            url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
        }

        return url;
    }

    public static class GetRecommendationRequestBuilder
            extends
            AbstractCatalogRequestBuilder<ChartDTO, GetRecommendationRequest, GetRecommendationRequestBuilder> {
        private ContentItemType type;
        private String itemId;
        private Integer imageWidth;
        private String engine;
        private Integer max;

        public GetRecommendationRequestBuilder type(ContentItemType type) {
            this.type = type;
            return self();
        }

        public GetRecommendationRequestBuilder itemId(String itemId) {
            this.itemId = itemId;
            return self();
        }

        public GetRecommendationRequestBuilder imageWidth(Integer imageWidth) {
            this.imageWidth = imageWidth;
            return self();
        }

        public GetRecommendationRequestBuilder engine(String engine) {
            this.engine = engine;
            return self();
        }

        /**
         * Takes a boxed value, so null clears a max set earlier and leaves it out of the URL.
         */
        public GetRecommendationRequestBuilder max(Integer max) {
            this.max = max;
            return self();
        }

        @Override
        protected GetRecommendationRequestBuilder self() {
            return this;
        }

        @Override
        protected GetRecommendationRequest construct() {
            return new GetRecommendationRequest(this);
        }

        @Override
        protected void validate() {
            super.validate();

            // getURL uses each of these three without a null check, so they are required here,
            // while max and imageWidth stay optional.
            assertNotNull(itemId);
            assertNotNull(type);
            assertNotNull(engine);
        }

    }
}
