/*
 * Adds a do-nothing onCancelled to the do-nothing completion listener, so subclasses override only
 * the callbacks they need.
 */
package com.zaltadex.cds.commands.support;

import com.zaltadex.cds.commands.AbstractCommand;

public class BaseCancellableCommandCompletionListener extends
		BaseCommandCompletionListener implements AbstractCommand.CancellableCommandCompletionListener {

	@Override
	public void onCancelled() {
		// defaults to doing nothing
	}

}
