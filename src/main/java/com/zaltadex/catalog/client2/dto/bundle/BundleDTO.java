/*
 * Models a bundle as content fixed to the BUNDLE type that holds other content items and reports
 * its own name field as its item name.
 */
package com.zaltadex.catalog.client2.dto.bundle;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * The JavaBean class representing a bundle: content items sold together.
 */
public class BundleDTO extends ContentDTO {

    private static final long serialVersionUID = -2290786062151740617L;

    private String name;
    /**
     * Starts as an empty list, so getItems returns null only if the field is replaced.
     */
    private List<ContentDTO> items = new ArrayList<ContentDTO>();

    public BundleDTO() {
        super(ContentItemType.BUNDLE);
    }

    @Override
    public String getItemName() {
        return name;
    }

    public List<ContentDTO> getItems() {
        return items;
    }
}
