package com.zaltadex.catalog.rest.dto;

import java.util.Date;

/**
 * Implemented by catalog objects that carry an update date, so it can be
 * read and set heterogeneously.
 */
public interface HasUpdateDate {
	/**
	 * May return null until set; RecommendationsDTO instead starts with its creation time.
	 */
	public Date getUpdate();
	public void setUpdate(Date date);
}
