/*
 * Lists the available recommendation engines as a RecommendationEnginesDTO from the recommends
 * path. The builder has no fields; it supplies self() and construct() and keeps the base builder's
 * validation.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.recommendation.RecommendationEnginesDTO;
import com.zaltadex.catalog.client2.support.CatalogRequest;
import com.zaltadex.common.http.client.URLBuilder;

public class GetRecommendationEnginesRequest extends CatalogRequest<RecommendationEnginesDTO> {

    protected GetRecommendationEnginesRequest(GetRecommendationEnginesRequestBuilder builder) {
        super(builder);
    }

    public static GetRecommendationEnginesRequestBuilder request() {
        return new GetRecommendationEnginesRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder url = super.getURL();
        // Uses the plural recommends, unlike the recommend segment used by the per-item and
        // likes/dislikes recommendation requests.
        url.appendPathElement("recommends");
        return url;
    }

    public static class GetRecommendationEnginesRequestBuilder
            extends
            AbstractCatalogRequestBuilder<RecommendationEnginesDTO, GetRecommendationEnginesRequest, GetRecommendationEnginesRequestBuilder> {

        @Override
        protected GetRecommendationEnginesRequestBuilder self() {
            return this;
        }

        @Override
        protected GetRecommendationEnginesRequest construct() {
            return new GetRecommendationEnginesRequest(this);
        }

        @Override
        protected void validate() {
            // Only the base builder's checks run; this builder adds none.
            super.validate();
        }

    }
}
