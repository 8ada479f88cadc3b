/*
 * Holds the four fields of an analytics event behind the TrackableEvent getters and setters. Each
 * setter replaces the value given to the constructor, and no field is checked, so any of them may
 * be null.
 */
package com.zaltadex.cds.analytics;

/**
 * An analytics event as the application's tracker sends it: category, action, label and an
 * optional value.
 */
public class LwmTrackableEvent implements TrackableEvent {

	private String mCategory;
	private String mAction;
	private String mLabel;
	/**
	 * Boxed, so an event can carry no value at all (null).
	 */
	private Long mValue;

	public LwmTrackableEvent(String category, String action, String label, Long value) {
		mCategory = category;
		mAction = action;
		mLabel = label;
		mValue = value;
	}

	@Override
	public void setCategory(String c) {
		mCategory = c;
	}

	@Override
	public String getCategory() {
		return mCategory;
	}

	@Override
	public void setValue(Long v) {
		mValue = v;
	}

	@Override
	public Long getValue() {
		return mValue;
	}

	@Override
	public void setAction(String a) {
		mAction = a;
	}

	@Override
	public String getAction() {
		return mAction;
	}

	@Override
	public void setLabel(String l) {
		mLabel = l;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}
}
