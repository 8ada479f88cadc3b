package com.zaltadex.catalog.client2.dto.chart;

/**
 * The kinds of chart items; the type string is the "type" label of an item in JSON.
 */
public enum ChartItemType {

    ALBUM("album"),
    ARTIST("artist"),
    BUNDLE("bundle"),
    CHART("chart"),
    PLAYLIST("playlist"),
    RINGBACK_TONE("ringback"),
    RING_TONE("realtone"),
    TRACK("track");

    private final String typeString;

    private ChartItemType(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeString() {
        return typeString;
    }
}
