/*
 * Fetches one chart group as a ChartGroupDTO, taking the group name from the GroupNamedRequest
 * base and its builder. The builder adds no fields, only self() and construct() for the generic
 * base.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.chart.ChartGroupDTO;
import com.zaltadex.catalog.client2.support.GroupNamedRequest;
import com.zaltadex.common.http.client.URLBuilder;

public class GetChartGroupRequest extends GroupNamedRequest<ChartGroupDTO> {

    protected GetChartGroupRequest(GetChartGroupRequestBuilder builder) {
        super(builder);
    }

    public static GetChartGroupRequestBuilder request() {
        return new GetChartGroupRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        // Uses the plural charts segment, while GetChartRequest uses chart for a single chart.
        return super.getURL().appendPathElement("charts").appendPathElement(getGroupName());
    }

    public static class GetChartGroupRequestBuilder
                extends GroupNamedRequestBuilder<ChartGroupDTO, GetChartGroupRequest, GetChartGroupRequestBuilder> {

        @Override
        protected GetChartGroupRequestBuilder self() {
            return this;
        }

        @Override
        protected GetChartGroupRequest construct() {
            return new GetChartGroupRequest(this);
        }
    }
}
