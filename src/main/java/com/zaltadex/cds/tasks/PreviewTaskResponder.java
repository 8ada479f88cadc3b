/*
 * Three callbacks a preview loader can invoke: loaded successfully, completed, and loading failed.
 */
package com.zaltadex.cds.tasks;

public interface PreviewTaskResponder {
	public void previewLoadedSuccesfully();
	public void previewCompleted();
	public void previewLoadingFailed();
}
