package com.zaltadex.catalog.client2.dto.chart;

import java.io.Serializable;

/**
 * The Interface ChartableItem.
 */
public interface ChartableItem extends Serializable {

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public abstract String getID();
}
