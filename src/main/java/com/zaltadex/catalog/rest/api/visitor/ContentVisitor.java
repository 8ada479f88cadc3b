package com.zaltadex.catalog.rest.api.visitor;

import com.zaltadex.catalog.rest.dto.ContentDTO;
import com.zaltadex.catalog.rest.dto.chart.AlbumChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.RbtChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.RingtoneChartItemDTO;

/**
 * Visits content items; an item's accept(visitor) calls the overload for its own class.
 */
public interface ContentVisitor {

    void visit(ContentDTO content);

    void visit(AlbumChartItemDTO album);

    void visit(RbtChartItemDTO ringback);

    void visit(RingtoneChartItemDTO ringtone);
}
