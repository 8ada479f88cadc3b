/*
 * Asks a named recommendation engine for items of one content type, steered by optional likes and
 * dislikes strings, and returns them as a ChartDTO. The builder collects type, engine, likes,
 * dislikes, max and image width. Its validate runs the base checks and then requires type and
 * engine, and the constructor copies all six fields. getURL builds recommend/{type}, always adds
 * the engine parameter, then adds each optional parameter that is set. Unlike
 * GetRecommendationRequest, no item id goes into the path.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetRecommendationLikesDislikesRequest extends CatalogRequest<ChartDTO> {

    private ContentItemType type;
    private Integer imageWidth;
    private String engine;
    private Integer max;
    private String likes;
    private String dislikes;

    protected GetRecommendationLikesDislikesRequest(GetRecommendationLikesDislikesRequestBuilder builder) {
        super(builder);

        this.type = builder.type;
        this.engine = builder.engine;
        this.imageWidth = builder.imageWidth;
        this.max = builder.max;
        this.likes = builder.likes;
        this.dislikes = builder.dislikes;
    }

    public static GetRecommendationLikesDislikesRequestBuilder request() {
        return new GetRecommendationLikesDislikesRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder url = super.getURL();
        // The segment comes from type.toString(), whereas the bundle requests use getTypeString().
        url.appendPathElement("recommend").appendPathElement(type.toString());
        // Sent without a null check, so this relies on the builder's validate requiring engine.
        url.addParam(new EnhancedNameValuePair("engine", engine));

        // Example: likes a1 and max 5, with dislikes and width unset, adds engine, likes=a1 and
        // max=5 in that order.
        if (likes != null) {
            url.addParam(new EnhancedNameValuePair("likes", likes));
        }

        if (dislikes != null) {
            url.addParam(new EnhancedNameValuePair("dislikes", dislikes));
        }

        if (max != null) {
            url.addParam(new EnhancedNameValuePair("max", max));
        }

        if (imageWidth != null) {
            url.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
        }

        return url;
    }

    public static class GetRecommendationLikesDislikesRequestBuilder
            extends
            AbstractCatalogRequestBuilder<ChartDTO, GetRecommendationLikesDislikesRequest, GetRecommendationLikesDislikesRequestBuilder> {
        private ContentItemType type;
        private Integer imageWidth;
        private String engine;
        private Integer max;
        private String likes;
        private String dislikes;

        public GetRecommendationLikesDislikesRequestBuilder type(ContentItemType type) {
            this.type = type;
            return self();
        }

        public GetRecommendationLikesDislikesRequestBuilder imageWidth(Integer imageWidth) {
            this.imageWidth = imageWidth;
            return self();
        }

        public GetRecommendationLikesDislikesRequestBuilder engine(String engine) {
            this.engine = engine;
            return self();
        }

        /**
         * Takes a boxed value, so null clears a max set earlier and leaves it out of the URL.
         */
        public GetRecommendationLikesDislikesRequestBuilder max(Integer max) {
            this.max = max;
            return self();
        }

        public GetRecommendationLikesDislikesRequestBuilder likes(String likes) {
            this.likes = likes;
            return self();
        }

        public GetRecommendationLikesDislikesRequestBuilder dislikes(String dislikes) {
            this.dislikes = dislikes;
            return self();
        }

        @Override
        protected GetRecommendationLikesDislikesRequestBuilder self() {
            return this;
        }

        @Override
        protected GetRecommendationLikesDislikesRequest construct() {
            return new GetRecommendationLikesDislikesRequest(this);
        }

        @Override
        protected void validate() {
            super.validate();

            // assertNotNull comes from the base builder; type and engine are required because
            // getURL calls type.toString() and always sends engine.
            assertNotNull(type);
            assertNotNull(engine);
        }

    }
}
