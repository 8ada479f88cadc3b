package com.zaltadex.catalog.rest.dto.availability;

/**
 * Availability of a whole chart or bundle, sold as one item.
 */
public class ChartAvailabilityDTO extends AvailabilityDTO {

    private static final long serialVersionUID = -2872516745419417711L;
}
