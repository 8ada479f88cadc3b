/*
 * Both completion callbacks are no-ops, so callers can subclass this and override only onComplete
 * or onError.
 */
package com.zaltadex.cds.commands.support;

import com.zaltadex.cds.commands.AbstractCommand;

public class BaseCommandCompletionListener implements AbstractCommand.CommandCompletionListener {

	@Override
	public void onComplete() {
		// defaults to nothing
	}

	@Override
	public void onError(Exception error) {
		// defaults to nothing
	}

}
