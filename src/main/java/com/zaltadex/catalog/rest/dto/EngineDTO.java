package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.reco.RecommendationEngineDTO;

/**
 * A recommendation engine offered by the store.
 */
public class EngineDTO extends RecommendationEngineDTO {

    private static final long serialVersionUID = 1520473232811768066L;
}
