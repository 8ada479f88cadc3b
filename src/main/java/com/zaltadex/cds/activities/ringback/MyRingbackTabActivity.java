/*
 * Runs the ringback screen by asking the shared subscription checker for the RINGBACK status and
 * then either showing Overview and Songs tabs or offering subscriptions to buy. setUpData starts
 * the status check, and MySubscribedStatusListener sets mSubscribed. For an active status the
 * listener hands off straight to the base class setUpData. For other handled statuses it first
 * fetches the catalog subscription list, which MyCatalogSubscriptionListListener filters before
 * calling the base setUpData. init lays out the page from mSubscribed and the filtered options.
 * renewSubscriber renews an expired subscription through the storefront and, on success, records
 * the active status and re-runs init.
 */
package com.zaltadex.cds.activities.ringback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.payment.PurchaseAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.catalog.client2.GetSubscriptionListRequest;
import com.zaltadex.catalog.client2.dto.PeriodDTO;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.SubscriptionListDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.AbstractFragmentTabActivity;
import com.zaltadex.cds.application.Preferences;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.fragments.SubscriptionDetailFragment;
import com.zaltadex.cds.fragments.SubscriptionPurchaseOptionsListFragment;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.helpers.SubscriptionChecker;
import com.zaltadex.cds.listeners.ActivityOrientedListener;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.payment.Renew;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.onmobile.apache.http.client.HttpResponseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyRingbackTabActivity extends AbstractFragmentTabActivity implements AbstractActivity.RequiresStore, SubscriptionPurchaseOptionsListFragment.SubscriptionsProvider {

    private static final String sTag = LogHelper.getLogTag(MyRingbackTabActivity.class);
    /**
     * Dialog id that onCreateDialog maps to the welcome dialog shown after a successful renewal.
     */
    private static final int SUBSCRIPTION_SUCCESS_DIALOG = 4000;
    /**
     * Makes onResume skip the status refresh the first time, so only later resumes re-run
     * setUpData.
     */
    private boolean mFirstResume = true;

    private TextView mNotAvailableTextView;
    /**
     * Ringback subscriptions that survived filtering in MyCatalogSubscriptionListListener. It
     * stays null until a catalog list arrives, and the options fragment reads it through
     * getSubscriptions.
     */
    private List<SubscriptionDTO> mSubscriptionOptions;
    /**
     * Stops repeated init calls from adding the two tabs twice, and tells init whether there are
     * tabs to clear.
     */
    private boolean mTabsAdded = false;
    /**
     * Written by the status listener, handleSubscriptionSuccess and the renewal callbacks; init
     * branches on it.
     */
    private boolean mSubscribed;
    /**
     * Set only when the checker reports an expired subscription, and cleared when a renewal fails.
     * mSubscriptionID keeps that expired subscription's ID for renewSubscriber.
     */
    protected boolean mRenewSubscriptionRequired = false;
    protected String mSubscriptionID;


    /**
     * Static, so it holds no implicit reference to the activity. It reaches the activity through
     * getActivity and does nothing when that returns null.
     */
    private static class MySubscribedStatusListener extends ActivityOrientedListener<MyRingbackTabActivity>
            implements SubscriptionChecker.SubscribedStatusListener {
        public MySubscribedStatusListener(MyRingbackTabActivity activity) {
            super(activity);
        }

        @Override
        public void onSubscriptionStatusRetrieved(Subscription sub) {
            MyRingbackTabActivity activity = getActivity();
            // Drops the result once onPause has called cancelAllTasks, so a late reply cannot
            // rebuild a paused screen.
            if (activity != null && !activity.getLwmApplication().getSubscriptionChecker().areAllTasksCancelled()) {
                // Statuses are compared ignoring case. Active goes straight to setup, while
                // canceled and expired first fetch purchasable options. Any other status string
                // changes nothing.
                if (sub.getStatus().equalsIgnoreCase("active")) {
                    activity.mSubscribed = true;
                    activity._setUpData();
                }
                else if (sub.getStatus().equalsIgnoreCase("canceled")) {
                    activity.mSubscribed = false;

                    retrieveSubscriptionList(activity);
                }
                else if (sub.getStatus().equalsIgnoreCase("expired")) {
                    activity.mSubscribed = false;
                    // Kept so renewSubscriber knows which subscription to renew.
                    activity.mSubscriptionID = sub.getID();
                    activity.mRenewSubscriptionRequired = true;
                    retrieveSubscriptionList(activity);
                }
            }
        }

        /**
         * Fetches the store's subscription list with the catalog config. The reply goes to the
         * activity's shared mCatalogSubscriptionListListener, which finishes setup.
         */
        protected void retrieveSubscriptionList(MyRingbackTabActivity activity) {
            // Determine the correct ringback subscription and get its terms.
            GetSubscriptionListRequest request = GetSubscriptionListRequest.request()
                    .config(Configuration.getCatalogConfig())
                    .storeID(Configuration.getStorefrontID())
                    .build();
            activity.runTask(new CatalogRequestTask<SubscriptionListDTO>(request, activity.mCatalogSubscriptionListListener));
        }

        /**
         * Having no subscription at all follows the same path as a canceled one.
         */
        @Override
        public void onNoSubscription() {
            MyRingbackTabActivity activity = getActivity();
            if (activity != null) {
                activity.mSubscribed = false;
                retrieveSubscriptionList(activity);
            }
        }

        /**
         * Reports the failure as fatal but still continues setup with mSubscribed false, so init
         * takes the unsubscribed branch without a fresh option list.
         */
        @Override
        public void onError(String messsage) {
            MyRingbackTabActivity activity = getActivity();
            if (activity != null) {
                activity.mSubscribed = false;
                StorefrontErrorHelper.showFatal(activity, new Exception("Unable to retrieve subscription status"));
                activity._setUpData();
            }
        }

    }

    /**
     * Non-static inner class, so it can write mSubscriptionOptions and reach the base class
     * through MyRingbackTabActivity.super.
     */
    class MyCatalogSubscriptionListListener extends SimpleCatalogResponseListener<SubscriptionListDTO> {
        public void onSuccess(SubscriptionListDTO result) {
            // Filters the list in place and keeps only RINGBACK entries that pass
            // isValidSubscription. Example: a RINGBACK entry with price, currency and period
            // stays, while a RINGBACK entry without a currency is removed.
            mSubscriptionOptions = result.getSubscriptions();
            // iterate through the list and remove invalid subscriptions
            Iterator<SubscriptionDTO> iter = mSubscriptionOptions.iterator();
            while (iter.hasNext()) {
                SubscriptionDTO sub = iter.next();
                Log.d(sTag, String.format("Sub: %s, type: %s", sub.getName(), sub.getType()));
                if (sub.getType() != SubscriptionDTO.SubscriptionType.RINGBACK || !isValidSubscription(sub)) {
                    Log.d(sTag, String.format("Removing: %s", sub.getName()));
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that a list remove inside this loop would raise.
                    iter.remove();
                }
            }
            // Calls the base setUpData directly, because this class's override would just start
            // another status check.
            MyRingbackTabActivity.super.setUpData();
        }

        @Override
        public void onException(Class<?> caller, Exception e) {
            // Dismisses any progress dialog and reports the error as fatal. mSubscriptionOptions
            // is not updated, so it keeps its earlier value.
            super.onException(caller, e);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (e instanceof HttpResponseException) {
                HttpResponseException httpEx = (HttpResponseException) e;
                StorefrontErrorHelper.showFatal(MyRingbackTabActivity.this, httpEx);
            } else {
                StorefrontErrorHelper.showFatal(MyRingbackTabActivity.this, e);
            }
        }
    };

    /**
     * Single listener instance reused by every retrieveSubscriptionList call.
     */
    private final MyCatalogSubscriptionListListener mCatalogSubscriptionListListener = new MyCatalogSubscriptionListListener();

    /**
     * Price and period of the ringback subscription. renewSubscriber sends the price's amount and
     * currency, and init shows the no-options error only while the price is null.
     */
    public RetailPriceDTO mRBTSubscriptionRetailPrice = null ;
    public PeriodDTO mRBTSubscriptionValidityPeriod = null ;

    @Override
    protected void displayView() {
        // Do nothing.
    }

    @Override
    protected Integer getLayout() {
        return R.layout.my_ringback;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped and only clears the flag; each later resume, such as
        // returning from another screen, re-checks the subscription status.
        if (mFirstResume) {
            mFirstResume = false;
        } else {
            setUpData();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds only the welcome dialog here; every other id is left to the base class.
        Dialog result;
        switch(id) {
            case SUBSCRIPTION_SUCCESS_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.rbt_welcome_title);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                result = builder.create();
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    protected void init() {
        Log.d(sTag, "init() called.");
        if (mSubscribed) {
            Log.d(sTag, "Initializing subscribed page");

            Log.d(sTag, "Adding tabs.");
            // Tabs are added once and stay until the unsubscribed branch clears them.
            if (!mTabsAdded) {
                setupTab("Overview", "Overview", RingBackOverviewFragment.class);
                setupTab("Songs", "Songs", RBTSongsTabFragment.class);
                mTabsAdded = true;
            }
            findViewById(R.id.ringback_library_not_available_view).setVisibility(View.GONE);
            findViewById(R.id.ringback_tabs).setVisibility(View.VISIBLE);

            if (!mApplication.isNetworkAvailable()) {
            }

        } else {

            findViewById(R.id.ringback_tabs).setVisibility(View.GONE);
            if (mTabsAdded) {
                // Clearing resets mTabsAdded, so a later subscribed init can add the tabs again.
                getTabHost().clearAllTabs();
                mTabsAdded = false;
            }
            if(mSubscriptionOptions != null && mSubscriptionOptions.size()>0) {
                Log.d(sTag, "Initializing subscription required page");

                FragmentManager fragmentManager = getSupportFragmentManager();
                // Exactly one option opens its detail directly; two or more show the list to pick
                // from.
                switch (mSubscriptionOptions.size()) {
                    case 1:
                        Log.d(sTag, "One subscription found showing detail fragment.");
                        mNotAvailableTextView.setText(R.string.rbt_library_subscription_required_detail);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // replace rather than add, so repeated init calls swap the fragment
                        // instead of stacking copies.
                        ft.replace(R.id.fragment_container, SubscriptionDetailFragment.newInstance(mSubscriptionOptions.get(0).getID()));
                        ft.commit();
                        break;
                    default:
                        Log.d(sTag, mSubscriptionOptions.size() + " subscriptions found showing options fragment.");
                        mNotAvailableTextView.setText(R.string.rbt_library_subscription_required);
                        FragmentTransaction xt = fragmentManager.beginTransaction();
                        xt.replace(R.id.fragment_container, new SubscriptionPurchaseOptionsListFragment());
                        xt.commit();
                        break;
                }
                findViewById(R.id.ringback_library_not_available_view).setVisibility(View.VISIBLE);
            }else if(mRBTSubscriptionRetailPrice == null){
                Dialogs.showErrorMessage(MyRingbackTabActivity.this,
                        MyRingbackTabActivity.this.getString(R.string.subscription_no_options), true);
            }
        }
    }

    /**
     * Records an active RINGBACK status with the current time in Preferences. It then sets
     * mSubscribed and re-runs init so the page switches to the tabs. It dismisses mProgressDialog,
     * so that dialog must exist when this runs.
     */
    protected void handleSubscriptionSuccess() {
        // Update the subscription status.
        Preferences.updateSubscriptionStatus(Subscription.SubscriptionType.RINGBACK, "active", null, System.currentTimeMillis());
        mSubscribed = true;
        mProgressDialog.dismiss();
        showDialog(SUBSCRIPTION_SUCCESS_DIALOG);
        init();
    }

    /**
     * Needs mSubscriptionID and mRBTSubscriptionRetailPrice to be set. If getting user credentials
     * throws any of the three caught exceptions, no renewal starts and only a stack trace is
     * printed.
     */
    protected void renewSubscriber() {
        try {
            Map<String, String> userCredentials = this.mApplication.getAuthenticationStrategy()
                    .getUserCredentials(MyRingbackTabActivity.this);

            PurchaseAction purchaseAction = new PurchaseAction(Configuration.getStorefrontConfig(),
                    Configuration.getHttpClient());

            if (mProgressDialog != null) {
                // Not cancelable, so the user cannot dismiss the dialog while the non-blocking
                // renewal is pending.
                mProgressDialog.setMessage(getResources().getString(R.string.renew_in_progress));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            // Renews the item of type "subscription" with no extra parameters. The responder below
            // runs when the storefront replies.
            purchaseAction.renewPurchaseNonBlocking(mSubscriptionID
                    , "subscription"
                    , mRBTSubscriptionRetailPrice.getAmount()
                    , mRBTSubscriptionRetailPrice.getCurrency()
                    , userCredentials
                    , new HashMap<String, String>()
                    , new ResultsResponder<Renew>() {

                        @Override
                        public void onSuccess(Renew response) {
                            Toast.makeText(MyRingbackTabActivity.this, "Renewed successfully. : " + response.getRenewalId(), Toast.LENGTH_LONG).show();
                            handleSubscriptionSuccess();
                        }

                        @Override
                        public void onFailure(EnhancedHttpResponseException response) {
                            Toast.makeText(MyRingbackTabActivity.this, "Reneweed failed.:" + response, Toast.LENGTH_LONG).show();
                            // Both flags are cleared, so the page stays unsubscribed and no second
                            // renewal is attempted from this state.
                            mSubscribed = false;
                            mRenewSubscriptionRequired = false;
                            mProgressDialog.dismiss();
                            StorefrontErrorHelper.showFatal(MyRingbackTabActivity.this, response);
                        }

                        @Override
                        public void onException(Exception e) {
                            Toast.makeText(MyRingbackTabActivity.this, "Reneweed failed.:" + e.getMessage(), Toast.LENGTH_LONG).show();
                            mSubscribed = false;
                            mRenewSubscriptionRequired = false;
                            mProgressDialog.dismiss();
                            StorefrontErrorHelper.showFatal(MyRingbackTabActivity.this, e);
                        }
                    }
            );
        } catch (UserCancelledException e1) {
            e1.printStackTrace();
        } catch (AuthenticationException e1) {
            e1.printStackTrace();
        } catch (UserCredentialException e1) {
            e1.printStackTrace();
        }
    };

    @Override
    protected void setUpViews() {
        super.setUpViews();
        // Caches the text view that init and subscriptionClicked write to, so this must run before
        // either of them.
        mNotAvailableTextView = (TextView) findViewById(R.id.ringback_library_not_available_text);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_ringback)));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.action_bar_my_ringback);
    }

    @Override
    protected void setUpData() {
        // Kick off a background task to get our subscription status.

        getLwmApplication().getSubscriptionChecker().getSubscriptionStatus(
                Subscription.SubscriptionType.RINGBACK, this,
                new MySubscribedStatusListener(this));
    }

    /**
     * Gives the static listener a way to reach the base setUpData, since calling setUpData would
     * loop back into the status check.
     */
    private void _setUpData() {
        super.setUpData();
    }

    @Override
    public void onPause() {
        // Cancels pending status tasks before pausing, which makes the listener ignore replies
        // through areAllTasksCancelled.
        getLwmApplication().getSubscriptionChecker().cancelAllTasks();
        super.onPause();
    }

    /**
     * A subscription counts as valid only with a retail price, its amount, its currency and a
     * validity period. Checks run in that order and log only the first missing piece.
     */
    public boolean isValidSubscription(SubscriptionDTO sub) {
        boolean result = false;
        if (sub.getRetailPrice() == null) {
            Log.i(sTag, "Invalid subscription: no retail price");
        } else if (sub.getRetailPrice().getAmount() == null) {
            Log.i(sTag, "Invalid subscription: no price amount");
        } else if (sub.getRetailPrice().getCurrency() == null) {
            Log.i(sTag, "Invalid subscription: no price currency");
        } else if (sub.getPeriod() == null) {
            Log.i(sTag, "Invalid subscription: no validity period");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public List<SubscriptionDTO> getSubscriptions() {
        // Read by the options list fragment; may be null before the catalog list arrives.
        return mSubscriptionOptions;
    }

    @Override
    public void subscriptionClicked(SubscriptionDTO item) {
        // Opens the detail for the tapped option. Adding to the back stack lets Back return to the
        // options list.
        mNotAvailableTextView.setText(R.string.rbt_library_subscription_required_detail);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, SubscriptionDetailFragment.newInstance(item.getID()));
        ft.addToBackStack(null);
        ft.commit();

    }
}
