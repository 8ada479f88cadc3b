/*
 * Fetches the catalog's subscription list, keeps only entries of the requested type that have a
 * retail price amount, and picks a screen from how many remain. With none it shows an error, with
 * one it shows that subscription's detail fragment, and with more it shows the options list
 * fragment. The list fragment reads mSubscriptions through getSubscriptions and reports taps
 * through subscriptionClicked. subscriptionClicked pushes a detail fragment onto the back stack. A
 * result for request code 1 is passed back to the caller, and the activity then finishes.
 */
package com.zaltadex.cds.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetSubscriptionListRequest;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.SubscriptionListDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.fragments.SubscriptionDetailFragment;
import com.zaltadex.cds.fragments.SubscriptionPurchaseOptionsListFragment;
import com.zaltadex.cds.helpers.Dialogs;

import java.util.Iterator;
import java.util.List;

public class SubscriptionOptionsActivity extends AbstractActivity implements SubscriptionPurchaseOptionsListFragment.SubscriptionsProvider, AbstractActivity.RequiresStore {
	private static final String sTag = LogHelper.getLogTag(SubscriptionOptionsActivity.class);

	private static final String EXTRA_SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
	private List<SubscriptionDTO> mSubscriptions;
	private boolean mRequired;
	private SubscriptionDTO.SubscriptionType mSubscriptionType;
	private TextView mSupplementaryText;

	public static Intent createIntent(Context context, SubscriptionDTO.SubscriptionType usType) {
		Intent intent = new Intent(context, SubscriptionOptionsActivity.class);
		// name() writes the constant's exact name, which is the text that SubscriptionType.valueOf
		// reads back in setUpExtras.
		intent.putExtra(EXTRA_SUBSCRIPTION_TYPE, usType.name());
		// The "request_code" extra is set to 2 here, unlike the 3 used by
		// SubscriptionDetailActivity.
		intent.putExtra("request_code", 2);
		return intent;
	}
	@Override
	protected void setUpExtras(Intent intent) {
		super.setUpExtras(intent);
		String usType = intent.getStringExtra(EXTRA_SUBSCRIPTION_TYPE); 
		if (usType != null) {
			mSubscriptionType = SubscriptionDTO.SubscriptionType.valueOf(usType);
		}
		// Always true here, so setUpViews shows the "subscription required" text.
		mRequired = true;
	}

	@Override
	protected Integer getLayout() {
		return R.layout.subscription_options_page;
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();
		mSupplementaryText = (TextView) findViewById(R.id.supplementary_text);
		if (mRequired) {
			mSupplementaryText.setText(getResources().getString(R.string.subscription_required, "ringback"));
		} else {
			mSupplementaryText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setUpData() {
		super.setUpData();
		// The request uses the catalog config and the current language. Its result arrives in
		// SubscriptionsResponseListener, which fills mSubscriptions.
		GetSubscriptionListRequest subscriptionListRequest = GetSubscriptionListRequest.request().config(Configuration.getCatalogConfig()).language(getLanguage()).build();
		CatalogRequestTask<SubscriptionListDTO> task = new CatalogRequestTask<SubscriptionListDTO>(subscriptionListRequest, new SubscriptionsResponseListener());
		runTask(task);
	}

	// ADAPTER SUPPLY //////////////////////////////////////////////////////////////////////////////
	@Override
	public List<SubscriptionDTO> getSubscriptions() {
		// Stays null until onSuccess has stored the filtered list.
		return mSubscriptions;
	}

	@Override
	public void subscriptionClicked(SubscriptionDTO itemAtPosition) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		SubscriptionDetailFragment subscriptionDetailFragment = SubscriptionDetailFragment.newInstance(itemAtPosition.getID());
		ft.replace(R.id.fragment_container, subscriptionDetailFragment);
		// Adding to the back stack lets Back return from the detail to the options list.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    		case 1:
    			setResult(resultCode, data);
    			finish();
    			break;
    		default:
    			super.onActivityResult(requestCode, resultCode, data);
    			break;
    	}
	}

	private final class SubscriptionsResponseListener extends SimpleCatalogResponseListener<SubscriptionListDTO> {
		@Override
		public void onSuccess(SubscriptionListDTO subscriptionListDTO) {
			List<SubscriptionDTO> subscriptions = subscriptionListDTO.getSubscriptions();
			// Removing through the iterator lets the list be filtered during the loop; calling
			// remove on the list inside a for-each would throw ConcurrentModificationException.
			for (Iterator<SubscriptionDTO> iterator = subscriptions.iterator(); iterator.hasNext();) {
				SubscriptionDTO nextSubscription = iterator.next();
				Log.d(sTag, String.format("Sub: %s, type: %s", nextSubscription.getName(), nextSubscription.getType()));
				//Only show subscription that are of the type we care about
				if ((nextSubscription.getType() != mSubscriptionType) 
						|| (nextSubscription.getRetailPrice().getAmount() == null)) {
					Log.d(sTag, String.format("Removing: %s", nextSubscription.getName()));
					iterator.remove();
				}
			}
			mSubscriptions = subscriptions;
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The filtered size decides the screen: 0 gives an error dialog, 1 gives the detail
			// fragment with no options list, and 2 or more give the options list.
			switch (mSubscriptions.size()) {
				case 0:
					//There are no subscriptions
					//This is an error
					Log.d(sTag, "No subscriptions found!");
					Dialogs.showErrorMessage(SubscriptionOptionsActivity.this, getResources().getString(R.string.subscription_no_options), true);
					break;
				case 1:
					//Just show the detail fragment
					Log.d(sTag, "One subscription found showing detail fragment.");
					{
						FragmentTransaction ft = fragmentManager.beginTransaction();
						SubscriptionDetailFragment subscriptionDetailFragment = SubscriptionDetailFragment.newInstance(mSubscriptions.get(0).getID());
						ft.replace(R.id.fragment_container, subscriptionDetailFragment);
						ft.commit();
						// This break, inside the braces, ends the switch so case 1 does not fall
						// into default.
						break;
					}
				default: 
					Log.d(sTag, mSubscriptions.size() + " subscriptions found showing options fragment.");
					FragmentTransaction ft = fragmentManager.beginTransaction();
					// The list fragment does not receive the data directly; it reads
					// mSubscriptions through getSubscriptions.
					ft.replace(R.id.fragment_container, new SubscriptionPurchaseOptionsListFragment());
					ft.commit();
					break;
			}
		}
		
		@Override
		public void onException(Class<?> caller, final Exception e) {
			super.onException(caller, e);
			// After the base handling, a generic loading error is posted.
			postErrorMessage(SubscriptionOptionsActivity.this.getResources().getString(R.string.loading_error));			
		}
	}


}
