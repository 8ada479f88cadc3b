/*
 * Starts an activity from the held activity when run, using either a caller-supplied Intent or one
 * built to target the given class.
 */
package com.zaltadex.cds.commands;

import android.content.Intent;

import com.zaltadex.cds.activities.AbstractActivity;

public class IntentCommand extends AbstractCommand {

	private final Intent mIntent;

	public IntentCommand(AbstractActivity activity, Intent intent) {
		super(activity);
		mIntent = intent;
	}
	
	public IntentCommand(AbstractActivity activity, Class<?> clazz) {
		super(activity);
		mIntent = new Intent(getActivity(), clazz);
	}

	@Override
	public void run() {
		getActivity().startActivity(mIntent);
	}
}
