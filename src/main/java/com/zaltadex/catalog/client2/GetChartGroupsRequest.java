/*
 * Lists chart groups as a ChartGroupsListDTO from the chartGroups path, optionally filtered by
 * groupIds and groupNames strings. The builder collects the two filters and its empty validate
 * lets both stay null. The request's constructor copies them, and getURL adds a query parameter
 * for each filter that is set. Although the class extends GroupNamedRequest, the URL it builds
 * does not use the group name.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.chart.ChartGroupsListDTO;
import com.zaltadex.catalog.client2.support.GroupNamedRequest;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;

public class GetChartGroupsRequest extends GroupNamedRequest<ChartGroupsListDTO> {

    private String groupIds;
    private String groupNames;

    protected GetChartGroupsRequest(GetChartGroupsRequestBuilder builder) {
        super(builder);

        this.groupIds = builder.groupIds;
        this.groupNames = builder.groupNames;
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder url =  super.getURL().appendPathElement("chartGroups");
        // Example: groupIds set to a,b and groupNames unset adds only groupIds=a,b; with neither
        // set, the URL ends at chartGroups.
        if (groupIds != null) {
            url.addParam(new EnhancedNameValuePair("groupIds", groupIds));
        }
        if (groupNames != null) {
            url.addParam(new EnhancedNameValuePair("groupNames", groupNames));
        }

        return url;
    }

    public static GetChartGroupsRequestBuilder request() {
        return new GetChartGroupsRequestBuilder();
    }

    public static class GetChartGroupsRequestBuilder extends
            GroupNamedRequestBuilder<ChartGroupsListDTO, GetChartGroupsRequest, GetChartGroupsRequestBuilder> {

        private String groupIds;
        private String groupNames;

        @Override
        protected GetChartGroupsRequestBuilder self() {
            return this;
        }

        @Override
        protected GetChartGroupsRequest construct() {
            return new GetChartGroupsRequest(this);
        }

        @Override
        public void validate() {

        }

        public GetChartGroupsRequestBuilder groupNames(String groupNames) {
            this.groupNames = groupNames;
            return self();
        }

        public GetChartGroupsRequestBuilder groupIds(String groupIds) {
            this.groupIds = groupIds;
            return self();
        }
    }
}
