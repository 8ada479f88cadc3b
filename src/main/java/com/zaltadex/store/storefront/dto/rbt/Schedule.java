package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;

/**
 * When a play rule applies, identified by its ID (e.g. 1 is the default schedule).
 */
public class Schedule implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum ScheduleType {
		DEFAULT
	}

	private long id;

	private ScheduleType type;

	public Schedule() {
	}

	public Schedule(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setType(ScheduleType type) {
		this.type = type;
	}
}
