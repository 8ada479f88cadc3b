package com.zaltadex.catalog.client2.dto.chart;

/**
 * One chart group of the chart group list, read from JSON; the group's charts are fetched by its
 * id.
 */
public class ChartGroupReferenceDTO {

    private String id;
    private String name;
}
