/*
 * Serves as a base list adapter for store content that redraws its rows whenever the app's
 * CreditStore reports a change in credits. It exposes its inflater, child layout id, activity and
 * application to code that builds rows. It also holds an optional DownloadRecord.
 */
package com.zaltadex.cds.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.helpers.CreditStore;
import com.zaltadex.cds.utils.ProxyFactory;

import java.util.List;

/**
 * An ArrayAdapter for store content that refreshes itself whenever the
 * user's credits change.
 */
public class StoreContentAdapter<T> extends ArrayAdapter<T> {

	private final String sTag = LogHelper.getLogTag(StoreContentAdapter.class); 

    private DownloadRecord mDownloadRecord;
	
	private final int mChildResourceId;
	private final LayoutInflater mInflater;
	
	private final AbstractActivity mActivity;
	private final LwmMusicStoreApp mApplication;
	
	// proxied so that credit updates are delivered on the UI thread
	private final CreditStore.CreditsListener mCreditsListener;

	public StoreContentAdapter(LwmMusicStoreApp application,
                               AbstractActivity activity, int childResourceId,
                               int textViewResourceId, List<T> items) {
		super(activity, childResourceId, textViewResourceId, items);
		mChildResourceId = childResourceId;
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
		mApplication = application;
		// getContext() is the activity passed to super, cast to Activity for the proxy. The
		// wrapped listener only calls notifyDataSetChanged.
		mCreditsListener = ProxyFactory.newRunOnUIThreadProxy(
				(Activity) getContext(),
				CreditStore.CreditsListener.class,
				new CreditStore.CreditsListener() {					
					@Override
					public void creditsUpdated() {
						notifyDataSetChanged( );
					}
				});
		// Registration happens in the constructor, so each instance listens from the moment it is
		// built.
		mApplication.getCreditStore().registerListener( mCreditsListener );
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// The listener is unregistered only here, when the garbage collector finalizes the
		// adapter; no other method removes it.
		mApplication.getCreditStore().unregisterListener( mCreditsListener );
	}

	public DownloadRecord getDownloadRecord() {
		return mDownloadRecord;
	}
	
	public void setDownloadRecord(DownloadRecord downloadRecord) {
		mDownloadRecord = downloadRecord;
	}
	/**
	 * @return the childResourceId
	 */
	public int getChildResourceId() {
		return mChildResourceId;
	}

	/**
	 * @return the inflater
	 */
	public LayoutInflater getInflater() {
		return mInflater;
	}

	/**
	 * @return the activity
	 */
	public AbstractActivity getActivity() {
		return mActivity;
	}

	/**
	 * @return the application
	 */
	public LwmMusicStoreApp getApplication() {
		return mApplication;
	}
	
	/**
	 * @return the creditsListener
	 */
	public CreditStore.CreditsListener getCreditsListener() {
		return mCreditsListener;
	}
	
	@Deprecated
	public void updateRecord(DownloadRecord downloadRecord ) {
		Log.d( sTag , "ChartAdapter: updateRecord" );
		mDownloadRecord = downloadRecord;
		// Unlike setDownloadRecord, this also forces every visible row to redraw.
		notifyDataSetChanged();
	}
}
