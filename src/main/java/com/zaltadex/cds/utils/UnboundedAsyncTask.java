package com.zaltadex.cds.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask-like task whose background work runs on an executor without a thread limit, so a
 * task that blocks (a slow image download, say) never keeps the tasks queued after it from starting.
 * {@link #doInBackground} runs on a worker thread; {@link #onPostExecute} runs on the main thread
 * with its result, unless the task was cancelled.
 */
public abstract class UnboundedAsyncTask<Params, Progress, Result> {

	/**
	 * Creates threads as needed and reuses idle ones, with no upper bound.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private volatile FutureTask<Result> mFuture;

	/**
	 * Starts the task at once on the unbounded executor.
	 * 
	 * @param params handed to {@link #doInBackground}
	 * @return this task
	 */
	public final UnboundedAsyncTask<Params, Progress, Result> execute(final Params... params) {
		final Handler handler = new Handler(Looper.getMainLooper());
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				final Result result;
				try {
					result = get();
				} catch (CancellationException e) {
					return;
				} catch (InterruptedException e) {
					return;
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCancelled()) {
							onPostExecute(result);
						}
					}
				});
			}
		};
		sExecutor.execute(mFuture);
		return this;
	}

	/**
	 * Cancels the task. onPostExecute is not called for a cancelled task.
	 * 
	 * @param mayInterruptIfRunning whether the thread running doInBackground is interrupted
	 * @return false if the task had already finished or been cancelled
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean first = mCancelled.compareAndSet(false, true);
		FutureTask<Result> future = mFuture;
		return future != null ? future.cancel(mayInterruptIfRunning) : first;
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the main thread with the result of {@link #doInBackground}.
	 */
	protected void onPostExecute(Result result) {
	}
}
