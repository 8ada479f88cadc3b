/*
 * Shows the subscriptions a customer could buy instead of the single item now being purchased,
 * with a button for buying just that item. setUpExtras looks up that item in the application by
 * its intent key, and setUpViews reads it to wire the single-purchase button and label. init then
 * starts a catalog request for the storefront's subscriptions. When the request succeeds, the
 * result is stored and setSubscriptionData either binds a list adapter or shows the no-data text.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetSubscriptionListRequest;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.SubscriptionListDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.SubscriptionUpsellAdapter;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.PurchasableListItem;
import com.zaltadex.cds.listeners.UpsellPurchaseClickListener;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionUpsellActivity extends AbstractActivity implements AbstractActivity.RequiresStore {
	private final static String sTag =  LogHelper.getLogTag(SubscriptionUpsellActivity.class);
	
	private ListView mListView1;
    private ProgressBar mProgressBar;
    private ImageButton mSinglePurchaseButton;
    private TextView mNoRedownloadsText;
    private TextView mSinglePurchaseText;
    private CatalogRequestTask<SubscriptionListDTO> mTask;
    /**
     * Stays null until the catalog request succeeds, so setSubscriptionData must only run from
     * onSuccess, which always assigns this list first.
     */
    private List<SubscriptionDTO> mSubscriptions;
    private PurchasableListItem mListItem;
	
    @Override
    protected Integer getLayout() {
        return R.layout.subscription_upsell;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();

        mProgressBar = (ProgressBar) findViewById(R.id.list_progress);
        mListView1 = (ListView) findViewById(R.id.listView1);
        mSinglePurchaseButton = (ImageButton) findViewById(R.id.buy_button);
        // The button buys only the single item; it uses the item and button text recovered in
        // setUpExtras, so mListItem must already be set when views are built.
        mSinglePurchaseButton.setOnClickListener(new UpsellPurchaseClickListener(mListItem.getItem(), mListItem.getButtonText(), (LwmMusicStoreApp)getApplication(), this));
        mNoRedownloadsText = (TextView) findViewById(R.id.no_data);
        
        mSinglePurchaseText = (TextView) findViewById(R.id.single_purchase);
        mSinglePurchaseText.setText(getSinglePurchaseLabel());
    }
    
    /**
     * Appends the item's button text to the translated single purchase label.
     */
    private String getSinglePurchaseLabel() {
    	return getResources().getString(R.string.single_purchase_label) + mListItem.getButtonText();
    }
    
	@Override
	public void init() {
		// Kick off work to get the subscription data.
		retrieveSubscriptionList();
	}

	@Override
	protected void setUpExtras(Intent intent) {
		// Recover list item for presentation and pass to the upsell adapters for subscriptions.
		String itemKey = intent.getStringExtra("purchase_item");
		// The purchase_item extra is a key into the application's record of items being purchased;
		// a missing key gives a null key to the lookup.
		mListItem = (PurchasableListItem) mApplication.getCurrentItemBeingPurchased(itemKey);
	}

	private void setSubscriptionData() {
		// Showtime! Setup the list or display the no data found layout
		if(mProgressBar != null) {
			// The progress bar is checked for null because it is looked up by id and this runs
			// from the request callback rather than from setup.
			mProgressBar.setVisibility(View.GONE);
		}

		// With, for example, three subscriptions the adapter gets all three plus the single item
		// for comparison; with zero, the list is hidden and the no-data text shown instead.
		if(mSubscriptions.size() > 0) {
			SubscriptionUpsellAdapter subscriptionItemAdapter = new SubscriptionUpsellAdapter(this, R.layout.subscription_row, mSubscriptions, mListItem.getItem(), mApplication);
			mListView1.setAdapter(subscriptionItemAdapter);
		} else {
			mNoRedownloadsText.setVisibility(View.VISIBLE);
			mListView1.setVisibility(View.GONE);
		}
	}
	
	public void retrieveSubscriptionList() {
		Log.i(sTag, "Retrieving subscription list...");
		
	    GetSubscriptionListRequest getSubscriptionListRequest =
	            GetSubscriptionListRequest.request()
		            .config(Configuration.getCatalogConfig())
		            .storeID(Configuration.getStorefrontID())
		            .build();

		SimpleCatalogResponseListener<SubscriptionListDTO> catalogResponseListener =
            new SimpleCatalogResponseListener<SubscriptionListDTO>() {

	        @Override
	        public void onSuccess(SubscriptionListDTO result) {
	            // A null result is treated as an empty list, so the no-data message is shown
	            // rather than failing on a null size.
	            if (result != null)
	            {
	                mSubscriptions = result.getSubscriptions();
	            }
	            else
	            {
	                mSubscriptions = new ArrayList<SubscriptionDTO>();
	            }

                setSubscriptionData();
	        }
        };
        
        mTask = new CatalogRequestTask<SubscriptionListDTO>(getSubscriptionListRequest, catalogResponseListener);
        runTask(mTask);
	}
	

}
