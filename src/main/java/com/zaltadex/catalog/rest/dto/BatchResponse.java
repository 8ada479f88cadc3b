/*
 * Collects the results of a batch as an ordered list of BatchResponseItem entries; the list starts
 * empty rather than null.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchResponse implements Serializable {

	private static final long serialVersionUID = 7223869202786473295L;

	private List<BatchResponseItem> batchResponseItems = new ArrayList<BatchResponseItem>();

	public List<BatchResponseItem> getBatchResponseItems() {
		return batchResponseItems;
	}

	public void setBatchResponseItems(List<BatchResponseItem> batchResponseItems) {
		this.batchResponseItems = batchResponseItems;
	}
}
