/*
 * Base for UI commands run as a Runnable, holding the activity they act on and giving subclasses
 * access to it and its resources; it also declares the completion-listener interfaces that
 * commands report outcomes through.
 */
package com.zaltadex.cds.commands;

import android.content.res.Resources;

import com.zaltadex.cds.activities.AbstractActivity;

public abstract class AbstractCommand implements Runnable {

	private final AbstractActivity mActivity;
	
	public AbstractCommand(AbstractActivity activity) {
		mActivity = activity;
	}
	
	public interface CommandCompletionListener {
		void onComplete();
		void onError(Exception e);
	}
	
	public interface CancellableCommandCompletionListener extends CommandCompletionListener {
		void onCancelled();
	}
	
	public AbstractActivity getActivity(){
		return mActivity;
	}
	
	protected Resources getResources(){
		return getActivity().getResources();
	}
}
