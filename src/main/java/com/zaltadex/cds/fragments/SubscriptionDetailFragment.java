/*
 * Shows one catalog subscription, chosen by an ID stored in the fragment arguments, and lets the
 * user buy it. Each resume starts a catalog request, and its success callback stores the result in
 * mSubscription and fills the title, the description and the submit button. The submit button
 * either goes straight to a purchase listener or, when the app uses an optional-extra-credential
 * strategy, first asks for a PIN from the input field. doPostPurchase later reads the loaded
 * subscription and may open a chart list.
 */
package com.zaltadex.cds.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetSubscriptionRequest;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ChartListPageActivity;
import com.zaltadex.cds.auth.OptionalExtraCredentialAuthenticationStrategy;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.listeners.SubscriptionPurchaseOnClickListener;

public class SubscriptionDetailFragment extends AbstractFragment {
    @SuppressWarnings("rawtypes")
    private static final String sTag = LogHelper.getLogTag(SubscriptionDetailFragment.class);

    /**
     * Argument keys written by newInstance and read back by getSubscriptionID and isFromBanner.
     */
    public static final String SUBSCRIPTION_ID = "subscription_id";
    public static final String FROM_BANNER = "from_banner";

    /**
     * Null until the first successful catalog response; a later null response keeps the earlier
     * value.
     */
    private SubscriptionDTO mSubscription;

    /**
     * View references bound in setUpViews; setSubscriptionData writes to them, so they must be
     * bound before a response arrives.
     */
    TextView mSubscriptionOfferTitle;
    TextView mSubscriptionOfferDesc;
    TextView mSubscriptionConfirmationTitle;
    EditText mExtraAuth;
    Button mSubscriptionCancelButton;
    Button mSubscriptionSubmitButton;

    /**
     * Sets the banner flag to false, so doPostPurchase never opens the chart list for instances
     * made here.
     */
    public static SubscriptionDetailFragment newInstance(long subscriptionID) {
        return newInstance(subscriptionID, false);
    }

    public static SubscriptionDetailFragment newInstance(long subscriptionID, boolean isFromBanner) {
        SubscriptionDetailFragment pageFragment = new SubscriptionDetailFragment();
        Bundle args = new Bundle();
        args.putLong(SUBSCRIPTION_ID, subscriptionID);
        args.putBoolean(FROM_BANNER, isFromBanner);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    private long getSubscriptionID() {
        // Bundle.getLong returns 0 when the key is absent; both newInstance methods set it.
        return getArguments().getLong(SUBSCRIPTION_ID);
    }

    private boolean isFromBanner() {
        return getArguments().getBoolean(FROM_BANNER);
    }

    /**
     * Requires mSubscription to be loaded. It starts ChartListPageActivity with the next entry's
     * ID as chart_id only when the subscription has a next entry and the fragment came from a
     * banner; otherwise it does nothing.
     */
    public void doPostPurchase() {
        if (mSubscription.getNext() != null) {
            String id = mSubscription.getNext().getID();
            if (isFromBanner()) {
                Intent i = new Intent(getActivity(), ChartListPageActivity.class);
                i.putExtra("chart_id", id);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ChartListPageActivity in the task and
                // finishes the activities above it, rather than stacking another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(i);
            }

        }
    }

    @Override
    protected void setUpViews(View rootView) {
        super.setUpViews(rootView);
        mSubscriptionOfferTitle = (TextView) rootView.findViewById(R.id.subscription_offer_title);
        mSubscriptionOfferDesc = (TextView) rootView.findViewById(R.id.subscription_offer_desc);
        mSubscriptionConfirmationTitle = (TextView) rootView.findViewById(R.id.subscription_confirmation_title);
        mExtraAuth = (EditText) rootView.findViewById(R.id.extra_auth);
        mSubscriptionCancelButton = (Button) rootView.findViewById(R.id.subscriptipon_cancel_button);
        mSubscriptionSubmitButton = (Button) rootView.findViewById(R.id.subscriptipon_submit_button);
        mSubscriptionCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts like the back key and leaves navigation to the host activity.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the offer each time the fragment comes back to the
        // foreground.
        retrieveSubscription();
    }

    @Override
    protected Integer getLayout() {
        return R.layout.subscription_detail;
    }

    private void setSubscriptionData() {
        mSubscriptionOfferTitle.setText(mSubscription.getName());
        mSubscriptionOfferDesc.setText(mSubscription.getDescription());

        // The purchase listener is built from the subscription loaded now, so each refresh
        // replaces it with one bound to the newest data.
        final View.OnClickListener oc = new SubscriptionPurchaseOnClickListener(mSubscription, mSubscription
                .getRetailPrice(), null, mApplication, getAbstractActivity());

        // With this strategy, a purchase goes ahead only after a non-blank PIN has been entered; a
        // blank one shows an alert whose OK button just closes it.
        if(getLwmApplication().getAuthenticationStrategy() instanceof OptionalExtraCredentialAuthenticationStrategy){

            final OptionalExtraCredentialAuthenticationStrategy eas = (OptionalExtraCredentialAuthenticationStrategy)getLwmApplication().getAuthenticationStrategy();
            mSubscriptionSubmitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Trimming makes input of only spaces count as empty; for example, " 1234 " is
                    // passed on as "1234".
                    String pin = mExtraAuth.getText().toString().trim();
                    if (pin.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getString(R.string.pincode_required_alert));
                        builder.setCancelable(true);
                        builder.setNeutralButton(getActivity().getResources().getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    } else {
                        // The PIN is stored on the strategy before delegating, so it is already
                        // set when the purchase listener runs.
                        eas.setOptionalCredentialValue(pin);
                        oc.onClick(view);
                    }
                }
            });

        }else{
            // Without that strategy, the purchase listener is attached directly and no PIN is
            // asked for.
            mSubscriptionSubmitButton.setOnClickListener(oc);
        }
    }

    public void retrieveSubscription() {
        Log.i(sTag, "Retrieving subscription list...");
        // Builds the request from the catalog config, the storefront ID and this fragment's
        // subscription ID.
        GetSubscriptionRequest req = GetSubscriptionRequest.request().config(Configuration.getCatalogConfig())
                .storeID(Configuration.getStorefrontID()).subscriptionID(getSubscriptionID()).build();
        SimpleCatalogResponseListener<SubscriptionDTO> listener = new SimpleCatalogResponseListener<SubscriptionDTO>() {
            @Override
            public void onSuccess(SubscriptionDTO result) {
                // A null result keeps the previously loaded subscription. setSubscriptionData
                // dereferences mSubscription, so it runs only once one has been loaded.
                if (null != result) {
                    mSubscription = result;
                }
                if (null != mSubscription) {
                    setSubscriptionData();
                }
            }

        };

        // The task runs req and reports back to listener; the views change only in onSuccess.
        runTask(new CatalogRequestTask<SubscriptionDTO>(req, listener));
    }
}
