/*
 * Abstract base for commands that act on one ringtone. The ringtone is held in a mutable field
 * that is filled either by the constructor or later through setRingtone.
 */
package com.zaltadex.cds.commands.ringtone;

import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.database.dto.Ringtone;

public abstract class RingtoneCommand extends AbstractCommand {

	public RingtoneCommand(AbstractActivity activity) {
		super(activity);
	}

	public RingtoneCommand(AbstractActivity activity, Ringtone ringtone) {
		super(activity);
		this.ringtone = ringtone;
	}

	/**
	 * Stays null after the activity-only constructor until setRingtone is called.
	 */
	private Ringtone ringtone;

	public Ringtone getRingtone() {
		return ringtone;
	}

	public void setRingtone(Ringtone ringtone) {
		this.ringtone = ringtone;
	}

}
