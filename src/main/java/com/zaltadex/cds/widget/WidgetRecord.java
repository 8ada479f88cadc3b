/*
 * Holds one widget row as read back by WidgetDB.getItem. All fields are public and mutable, and
 * mNumber is the item's position within its widget.
 */
package com.zaltadex.cds.widget;

import com.zaltadex.catalog.client2.dto.chart.ChartableItem;

public class WidgetRecord {
    public int mType;
    public String mId;
    public String mTitle;
    public String mText;
    public String mImage;
    public ChartableItem mDto;
    public int mNumber;
    public WidgetRecord(int type, String id, String title, String text, String image, ChartableItem dto, int number) {
        mType = type;
        mId = id;
        mTitle = title;
        mText = text;
        mImage = image;
        mDto = dto;
        mNumber = number;
    }
}
