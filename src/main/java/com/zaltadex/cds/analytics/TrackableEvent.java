/*
 * Defines an analytics event as four settable fields (category, action, label and a Long value),
 * plus three shared event-name constants for banner clicks, purchases and searches.
 */
package com.zaltadex.cds.analytics;

public interface TrackableEvent {

    public static final String BANNER_CLICKED = "banner_clicked";
    public static final String PURCHASE_EXECUTED = "purchase_executed";
    public static final String SEARCH_EXECUTED = "search_executed";

    public void setCategory(String c);

    public String getCategory();

    public void setValue(Long v);

    public Long getValue();

    public void setAction(String a);

    public String getAction();

    public void setLabel(String l);

    public String getLabel();
}
