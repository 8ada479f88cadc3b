package com.zaltadex.cds.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetSubscriptionListRequest;
import com.zaltadex.catalog.client2.dto.SubscriptionListDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.SubscriptionsStatusAdapter;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.store.storefront.dto.user.Subscription;

import java.util.ArrayList;

/**
 * Lists the user's subscriptions with their status. Subscription definitions are loaded once, then
 * the user's subscriptions are loaded on top of them.
 */
public class SubscriptionStatusListActivity extends AbstractGenericListActivity<Subscription> implements AbstractActivity.RequiresStore {
	private final static String sTag =  LogHelper.getLogTag(SubscriptionStatusListActivity.class);
	private SubscriptionsStatusAdapter mSubscriptionsStatusAdapter;
	private AsyncTask<?, ?, ?> mCurrentListTask;
	/**
	 * Set in onCreate so that the first onResume skips clearList. Every later resume clears the
	 * list so it gets loaded again.
	 */
	private boolean mFirstResume;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.subscriptions);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_settings)));
		mFirstResume = true;	// Mark as first resume.
	}

	@Override
	protected void onResume() {
		if (mFirstResume) {
			mFirstResume = false;
		} else {
			// After resume, the state may have changed. We force a clearing of the list
			// so that the list will update.
			clearList();
		}

		super.onResume();
	}

	@Override
	public boolean isListUpdatePending() {
		// An update counts as pending only while the most recently started task has not finished.
		// It is false before any task has run.
		return mCurrentListTask != null && mCurrentListTask.getStatus()!=AsyncTask.Status.FINISHED;
	}

	@Override
	protected void getList(AbstractGenericListActivity<Subscription>.ListUpdateListener listener, Bundle extras, int requestedOffset) {
		// If we haven't initialized the subscription definitions, we need to get them. These are
		// used to map from the lower level subscription status to the descriptions and 'buy button'
		// behavior.
		if (!getSubscriptionsStatusAdapter().areSubscriptionDefinitionsInitialized()) {
			// Once the definitions arrive, this request calls getList again with the same
			// arguments, so the same check decides the next step.
			retrieveSubscriptionDefinitions(listener, extras, requestedOffset);
		} else {
			// Now we want to pull down all user subscriptions and determine the
			// status of each subscription.
			retrieveSubscriptionsFromJasper(listener);
		}
	}
	
	private void retrieveSubscriptionDefinitions(final AbstractGenericListActivity<Subscription>.ListUpdateListener listener, 
												 final Bundle extras, 
												 final int requestedOffset) {
		// Get a listing of all subscriptions.
		// NOTE: We don't use the StorefrontID. This gives us all subscriptions.
		GetSubscriptionListRequest getSubscriptionListRequest = GetSubscriptionListRequest.request()
						.config(Configuration.getCatalogConfig())
						.language(getLanguage())
						.showAll()
						.build();

		// Build the request task.
		CatalogRequestTask<SubscriptionListDTO> catalogRequestTask = new CatalogRequestTask<SubscriptionListDTO>(
				getSubscriptionListRequest, new SimpleCatalogResponseListener<SubscriptionListDTO>() {
					@Override
					public void onSuccess(SubscriptionListDTO result) {
						// Set the definitions.
						getSubscriptionsStatusAdapter().setSubscriptionDefinitions(result.getSubscriptions());
						
						// Now retrieve the list of subscriptions.
						getList(listener, extras, requestedOffset);
					}

					@Override
					public void onException(Class<?> caller, Exception ex) {
						super.onException(caller, ex);

						// A failure to load the definitions ends the update with an error, and no
						// subscriptions are requested.
						listener.handleError(ex.getMessage());
					}
				});
		
		// Run the task.
		runTask(catalogRequestTask);
		
		// Mark as current task.
		mCurrentListTask = catalogRequestTask;
	}

	private void retrieveSubscriptionsFromJasper(final AbstractGenericListActivity<Subscription>.ListUpdateListener listener) {
		AsyncTask<Void, Void, ArrayList<Subscription>> retrieveTask = new AsyncTask<Void, Void, ArrayList<Subscription>>() {
			private String mErrorMessage;
			
			@Override
			protected ArrayList<Subscription> doInBackground(Void... params) {
				try {
					// First things first. Grab the latest in the credits/subscriptions store.
					getLwmApplication().getCreditStore().refreshCreditsNoExceptions();
					
					// Now get the list of user subscriptions.
					Subscription[] subscriptions = getLwmApplication().getSubscriptionChecker().getSubscriptions(SubscriptionStatusListActivity.this);
					
					// Need to convert to a generic arraylist.
					ArrayList<Subscription> subscriptionList = new ArrayList<Subscription>();
					// If getSubscriptions returns null, this loop throws a NullPointerException.
					// The generic catch below turns it into an error, whose message may be null.
					for (Subscription subscription : subscriptions) {
						subscriptionList.add(subscription);
					}
					
					return subscriptionList;
				} catch (UserCancelledException uce) {
					// User cancelled, we want to report the cancel to the user.
					mErrorMessage = getResources().getString(R.string.cancel);
				} catch (Exception ex) {
					Log.e(sTag, "Error retrieving subscriptions.", ex);
					mErrorMessage = ex.getMessage();
				}
				
				// A null result tells onPostExecute to report mErrorMessage instead of a list.
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<Subscription> result) {
				super.onPostExecute(result);
				
				if (result != null) {
					// The list will be passed up on success.
					listener.updateList(result, result.size(), 0);
				} else {
					// Error, report the error message to the user.
					listener.handleError(mErrorMessage);
				}
			}
		};
		
		// Run the task.
		runTask(retrieveTask);
		
		// Mark as current task.
		mCurrentListTask = retrieveTask;
	}
	
	@Override
	protected ArrayAdapter<Subscription> initAdapter() {
		// Shows a modal progress dialog for the duration of each unsubscribe task the adapter
		// hands over.
		mSubscriptionsStatusAdapter = new SubscriptionsStatusAdapter(this, R.layout.subscription_detail_list_item, mItems, new SubscriptionsStatusAdapter.SubscriptionEventListener() {
			private ProgressDialog mProgressDialog;
			
			@Override
			public void onSubscriptionEventStart(Subscription subscriptionEffected, AsyncTask<Void, ?, ?> task) {
				mProgressDialog = Dialogs.showProgressDialog(SubscriptionStatusListActivity.this, getResources().getString(R.string.unsubscribing));
				// The dialog cannot be cancelled, so the user cannot leave while the request is
				// running.
				mProgressDialog.setCancelable(false);	// Cannot cancel the request.
				mProgressDialog.show();
				runTask(task);
			}

			@Override
			public void onSubscriptionEventEnd(Subscription subscriptionEffected, AsyncTask<Void, ?, ?> task) {
				// Dismisses the dialog opened by the most recent start event.
				mProgressDialog.dismiss();
			}
		});
		
		return mSubscriptionsStatusAdapter;
	}

	@Override
	protected Integer getLayout() {
		return R.layout.childlist;
	}
	
	public SubscriptionsStatusAdapter getSubscriptionsStatusAdapter() {
		return mSubscriptionsStatusAdapter;
	}
	
	@Override
	protected String getEmptyMessage() {
		return getResources().getString(R.string.subscriptions_no_active);
	}	
}
