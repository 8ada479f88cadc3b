package com.zaltadex.catalog.client2.dto.chart;

/**
 * A chart named in a chart group or listed among chart items; its items are fetched by its id.
 */
public class ChartReferenceDTO implements ChartableItem {

    private static final long serialVersionUID = 2406254516371949233L;

    private String id;
    private String name;

    @Override
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}
