/*
 * Fetches a chart as a ChartDTO from chart/{groupName}, with optional paging and image width. The
 * builder gets the group name from GroupNamedRequestBuilder and implements ListRequestBuilder
 * through offset and max. The constructor copies the three optional values, and getURL adds a
 * query parameter only for each one that was set.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.support.GroupNamedRequest;
import com.zaltadex.catalog.client2.support.ListRequestBuilder;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetChartRequest extends GroupNamedRequest<ChartDTO> {

    /**
     * These are boxed so null can mean not set, even though the builder's offset and max setters
     * take primitives.
     */
    private final Integer offset;
    private final Integer max;
    private final Integer imageWidth;

    protected GetChartRequest(GetChartRequestBuilder builder) {
        super(builder);

        this.offset = builder.offset;
        this.max = builder.max;
        this.imageWidth = builder.imageWidth;
    }

    public static GetChartRequestBuilder request() {
        return new GetChartRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder ret = super.getURL().appendPathElement("chart").appendPathElement(getGroupName());
        // Example: offset 20 and max 10 with no width adds offset=20 then max=10; with none set,
        // the URL ends at chart/{groupName}.
        if (offset != null) {
            ret.addParam(new EnhancedNameValuePair("offset", offset));
        }
        if (max != null) {
            ret.addParam(new EnhancedNameValuePair("max", max));
        }
        if (imageWidth != null) {
            ret.addParam(new EnhancedNameValuePair("imageWidth", imageWidth));
        }
        return ret;
    }

    public static class GetChartRequestBuilder
            extends
            GroupNamedRequest.GroupNamedRequestBuilder<ChartDTO, GetChartRequest, GetChartRequestBuilder>
            implements ListRequestBuilder<GetChartRequestBuilder> {
        private Integer offset;
        private Integer max;
        private Integer imageWidth;

        @Override
        protected GetChartRequestBuilder self() {
            return this;
        }

        @Override
        protected GetChartRequest construct() {
            return new GetChartRequest(this);
        }

        @Override
        public GetChartRequestBuilder offset(int offset) {
            this.offset = offset;
            return self();
        }

        @Override
        public GetChartRequestBuilder max(int max) {
            this.max = max;
            return self();
        }

        /**
         * Unlike offset and max, this setter accepts null, which clears a width set earlier.
         */
        public GetChartRequestBuilder imageWidth(Integer imageWidth) {
            this.imageWidth = imageWidth;
            return self();
        }
    }

}
