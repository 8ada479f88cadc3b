package com.zaltadex.catalog.client2.recommendation;

import com.zaltadex.catalog.rest.dto.RecommendationsDTO;

/**
 * The recommendation engines the catalog offers: the catalog's own RecommendationsDTO, read with
 * the app's Gson.
 */
public class RecommendationEnginesDTO extends RecommendationsDTO {

	private static final long serialVersionUID = -4512167925046245826L;
}
