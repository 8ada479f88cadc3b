package com.zaltadex.android.player.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.fragments.AbstractFragment;

/**
 * Subclass contract: init runs once the views are found. initList runs on a worker thread and
 * returns the item count. initAdapter runs on the UI thread, and only when that count is non-zero.
 */
public abstract class AbstractListFragment extends AbstractFragment {

	private static final String sTag = LogHelper.getLogTag(AbstractListFragment.class);

	private ListView mGenericList;
	
	private View mNoContentView;
	
	private View mLoadingView;
	
	private AsyncTask<Void, Void, Integer> mLoadingTask;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setUpViews(final View rootView) {
		// The layout must contain all three ids, because setUpList uses these views without null
		// checks.
		mGenericList = (ListView) rootView.findViewById(R.id.generic_list);
		mNoContentView = rootView.findViewById(R.id.text_no_content);
		mLoadingView = rootView.findViewById(R.id.loading);	
		/* Call the abstract init method for sub classes to do all custom assignments. */
		init();
	}

	@Override
	public void onResume() {
		// The list is reloaded on every resume, before super.onResume runs.
		setUpList();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mLoadingTask != null){
			// Passing true interrupts the worker thread, so initList may be stopped partway
			// through.
			mLoadingTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mGenericList != null){
			// Detaching the adapter drops the list's references to its items.
			mGenericList.setAdapter(null);
			mGenericList = null;
		}
	}
	
	/**
	 * The purpose of this method is to cause the width of the list to adjust and therefore the width of all cells to adjust.
	 */
	private boolean FLAG_THUMB_PLUS = false;
	/**
	 * Alternates between +1 and -1 px, so the width swings back and forth, for example
	 * 480→481→480. It does nothing until the list has been laid out with a width above 0.
	 */
	protected void jiggleWidth(){
		if(mGenericList.getWidth() > 0){
			int newWidth = FLAG_THUMB_PLUS ? mGenericList.getWidth() - 1 : mGenericList.getWidth() + 1;
			ViewGroup.LayoutParams params = mGenericList.getLayoutParams();
			params.width = newWidth;
			mGenericList.setLayoutParams(params);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}
	
	public View getNoContentView() {
		return mNoContentView;
	}
	
	public View getLoadingView() {
		return mLoadingView;
	}
	
	protected ListView getListView(){
		return mGenericList;
	}
	
	/*
	 * This method will start the full screen activity for the player.
	 */
	protected void startPlayer(){
		final Intent intent = new Intent(getActivity(), PlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/*
	 * This method can be overridden to set the title for the list fragment.
	 */
	public void setTitle(){;}//Do nothing by default
	
	/*
	 * This method will perform the setup of the list and load any cursors, etc.
	 */
	@SuppressLint("NewApi")
	public void setUpList(){
		// Only the loading view stays visible until the task reports back.
		mNoContentView.setVisibility(View.GONE);
		mGenericList.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the UI thread, so initList must not touch views.
				int listSize = initList();
				Log.d(sTag, "List has been initialized for "+AbstractListFragment.this.getClass().getSimpleName());
				return listSize;
			}
			
	        @Override
	        protected void onPostExecute(final Integer result) {
	        	// Cleared first so that a later onPause does not cancel a task that has already
	        	// finished.
	        	mLoadingTask = null;
	        	mLoadingView.setVisibility(View.GONE);
	            if (!isCancelled()) {
	            	Log.d(sTag, "Called adpater init for "+AbstractListFragment.this.getClass().getSimpleName());
	            	// A count of 0 shows the empty view, and setTitle is called only on this path.
	            	if(result == 0){//No content for list
	            		Log.d(sTag, "List is empty.");
	            		mNoContentView.setVisibility(View.VISIBLE);
	            		setTitle();
	            	}else{
	            		initAdapter();
	            		mGenericList.setVisibility(View.VISIBLE);
	            	}
	            }else{
	            	Log.d(sTag, "List setup cancelled.");
	            	mNoContentView.setVisibility(View.VISIBLE);
	            }
	        }
	    };
	    
	    // From API 11, plain execute() runs tasks one at a time; the thread pool lets list loads
	    // run in parallel.
	    if (Build.VERSION.SDK_INT >= 11) {
	    	mLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			mLoadingTask.execute((Void[]) null);
		}
	}
	
	public abstract void init();
	
	protected abstract int initList();

	protected abstract void initAdapter();
	
}
