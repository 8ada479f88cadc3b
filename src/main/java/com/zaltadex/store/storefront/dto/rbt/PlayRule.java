/*
 * Links an asset, a schedule and a calling party into one rule with an ID. The two-argument
 * constructor sets only the ID and the schedule, so the asset and the calling party must be set
 * separately. The calling party has a setter but no getter.
 */
package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;

/**
 * Plays an asset to a calling party on a schedule.
 */
public class PlayRule implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;

	private Asset asset;

	private Schedule schedule;

	private CallingParty callingparty;

	public PlayRule() {
	}

	public PlayRule(long id, Schedule schedule) {
		this.id = id;
		this.schedule = schedule;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Asset getAsset() {
		return asset;
	}

	public void setAsset(Asset asset) {
		this.asset = asset;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public void setCallingparty(CallingParty callingparty) {
		this.callingparty = callingparty;
	}
}
