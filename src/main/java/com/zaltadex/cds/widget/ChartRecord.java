/*
 * Holds one chart's identifier and display name as a plain pair.
 */
package com.zaltadex.cds.widget;

public class ChartRecord {
	public String mChartId;
	public String mChartName;

	public ChartRecord(String id, String value) {
		this.mChartId = id;
		this.mChartName = value;
	}
}
