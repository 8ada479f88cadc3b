/*
 * Album entry for charts that adds only visitor dispatch to AlbumBaseDTO, and both constructors
 * delegate straight to it.
 */
package com.zaltadex.catalog.rest.dto.chart;

import com.zaltadex.catalog.rest.api.visitor.ContentVisitor;
import com.zaltadex.catalog.rest.dto.AlbumBaseDTO;

public class AlbumChartItemDTO extends AlbumBaseDTO {

	private static final long serialVersionUID = 5069657064133487211L;
	
	public AlbumChartItemDTO() {
		super();
	}

    public AlbumChartItemDTO(final String artistName, final long artistId,
        final String albumName)
    {
        super(artistName, artistId, albumName);
    }

    @Override
    public void accept(final ContentVisitor visitor)
    {
        // Overloads are chosen at compile time, so the visitor gets the AlbumChartItemDTO
        // overload, and subclasses that do not override this get it too.
        visitor.visit(this);
    }
}
