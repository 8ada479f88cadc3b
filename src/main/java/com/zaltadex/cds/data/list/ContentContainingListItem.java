/*
 * Contract for list rows that expose the catalog content they display.
 */
package com.zaltadex.cds.data.list;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;

public interface ContentContainingListItem {
    public ContentDTO getItem();
}
