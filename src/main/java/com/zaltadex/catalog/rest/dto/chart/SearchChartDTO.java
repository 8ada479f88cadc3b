/*
 * Chart used for search results. It behaves like ChartDTO but keeps the update date out of the
 * JSON in both directions, while the Java accessors still reach CollectionBaseDTO.
 */
package com.zaltadex.catalog.rest.dto.chart;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class SearchChartDTO extends ChartDTO {

	private static final long serialVersionUID = 4949683587580328587L;

	@JsonIgnore
    @Override
    public Date getUpdate() 
    {
        return super.getUpdate();
    }
    
    @JsonIgnore
    @Override
    public void setUpdate(Date update) 
    {
        super.setUpdate(update);
    }
}
