/*
 * Hosts a SubscriptionDetailFragment for one subscription, whose id comes from the "banner_id"
 * extra. setUpExtras stores the extras that setUpViews later reads, so it must run first.
 * doPostPurchase is forwarded to the fragment in the container. A result for request code 1 is
 * passed back to the caller, and the activity then finishes.
 */
package com.zaltadex.cds.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.fragments.SubscriptionDetailFragment;

public class SubscriptionDetailActivity extends AbstractActivity implements AbstractActivity.RequiresStore {
	private static final String sTag = LogHelper.getLogTag(SubscriptionUpsellActivity.class);

	private static final String EXTRA_SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
	private CatalogRequestTask<SubscriptionDTO> mTask;
	private SubscriptionDTO mSubscription;
	private EditText mPincode;
	private String mNext;
	private SubscriptionDTO.SubscriptionType mSubscriptionType;
	private boolean mRequired;
	private boolean mFromBanner;
	private String mSubscriptionId;
	private TextView mSupplementaryText;
	
	private Button mPurchaseButton;
	private Button mCancelButton;
	private TextView mDescription;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, SubscriptionDetailActivity.class);
		// The "request_code" extra is set to 3 here. The "banner_id" extra that setUpViews needs
		// is not added by this method.
		intent.putExtra("request_code", 3);
		return intent;
	}
	
	@Override
	protected Integer getLayout() {
		return R.layout.subscription_options_page;
	}

	@Override
	protected void setUpExtras(Intent intent) {
		super.setUpExtras(intent);
		String usType = intent.getStringExtra(EXTRA_SUBSCRIPTION_TYPE); 
		if (usType != null) {
			// valueOf throws IllegalArgumentException if the text is not the exact name of a
			// SubscriptionType constant.
			mSubscriptionType = SubscriptionDTO.SubscriptionType.valueOf(usType);
		}
		// Always false here, so setUpViews hides the supplementary text.
		mRequired = false;
		mFromBanner = intent.getBooleanExtra("from_banner", false);
		mSubscriptionId = intent.getStringExtra("banner_id");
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

		//Show the detail fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// "banner_id" must hold a decimal number: Long.parseLong throws NumberFormatException on
		// null or non-numeric text.
		SubscriptionDetailFragment subscriptionDetailFragment = SubscriptionDetailFragment.newInstance(Long.parseLong(mSubscriptionId), mFromBanner);
		ft.replace(R.id.fragment_container, subscriptionDetailFragment);
		ft.commit();
	}
	
	@Override
	public void doPostPurchase() {
		// The cast relies on setUpViews having placed a SubscriptionDetailFragment in
		// R.id.fragment_container.
		SubscriptionDetailFragment frag = (SubscriptionDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		frag.doPostPurchase();
	}

	public void setNext(String next) {
		mNext = next;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 1 hands the result code and data back to this activity's caller and
    	// finishes; other codes go to AbstractActivity.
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
}
