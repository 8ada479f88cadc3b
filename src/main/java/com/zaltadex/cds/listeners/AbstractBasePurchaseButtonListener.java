/*
 * Runs a content purchase that starts from a button tap. purchase() blocks double taps with the
 * busy flag and posts a progress message to the activity's loading handler. It then runs a
 * PurchaseTask directly, or, for ringback-tone content, checks the ringback subscription first. If
 * that subscription is canceled, expired or absent, a catalog request fetches the subscription
 * list and a yes/no dialog offers a SubscriptionPurchaseTask; when that succeeds, the PurchaseTask
 * follows. Outcomes reach mActivity.mLoadingHandler as Messages, and cancelling the progress
 * dialog reaches CancelTaskHandler through the Messenger attached to the progress message.
 */
package com.zaltadex.cds.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetSubscriptionListRequest;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.SubscriptionListDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.analytics.LwmTrackableEvent;
import com.zaltadex.cds.analytics.TrackableEvent;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.PurchaseRecord;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.helpers.SubscriptionChecker;
import com.zaltadex.cds.tasks.PurchaseTask;
import com.zaltadex.cds.tasks.SubscriptionPurchaseTask;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.onmobile.apache.http.client.HttpResponseException;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses supply resetButtonState() to re-enable their button; the purchase, subscription and
 * messaging flow is shared here.
 */
public abstract class AbstractBasePurchaseButtonListener {

    /**
     * Values for Message.what sent to the activity's loading handler; the progress message also
     * carries the cancel Messenger in replyTo.
     */
    public static final int PURCHASE_ERROR = 257;
    public static final int PURCHASE_PROGRESS = 256;
    public static final int PURCHASE_FINISHED = 258;
    public static final int PURCHASE_CANCELLED = 259;

    private final static String sTag = LogHelper.getLogTag(AbstractBasePurchaseButtonListener.class);
    protected final ContentDTO mContentDto;
    protected final AbstractActivity mActivity;
    protected volatile boolean mInPurchase = false;
    /**
     * Re-entry guard, set under the object lock in purchase(). The finish, failure and cancel
     * paths and CancelTaskHandler clear it so that the next tap can start a new purchase.
     */
    protected boolean busy = false;
    protected final LwmMusicStoreApp mApplication;
    /**
     * The most recent PurchaseTask, which CancelTaskHandler cancels with interruption. For
     * ringback content it stays unset until the subscription step reaches startPurchaseTask.
     */
    protected PurchaseTask mTask;
    private final MyPurchaseTaskResponder mPurchaseTaskResponder = new MyPurchaseTaskResponder();

    /**
     * Set only when the ringback subscription is expired. A non-null value selects the renew
     * variant of SubscriptionPurchaseTask and the renew dialog text; null selects a new
     * subscription.
     */
    protected String mSubscriptionID = null;
    
    /**
     * Status text from the last subscription check; it is set to "canceled" when the user has no
     * subscription.
     */
    protected String mSubScriptionStatus = null;

    /*
     * Message to cancel Loading progress dialog
     */
    private final Handler mCancelHandler = new CancelTaskHandler(this);
    /**
     * Lets the loading handler reply through msg.replyTo. Handler() binds to the looper of the
     * constructing thread, so this listener must be built on a thread with a looper, such as the
     * UI thread.
     */
    private final Messenger mCancelMessenger = new Messenger(mCancelHandler);

    public AbstractBasePurchaseButtonListener(ContentDTO item, LwmMusicStoreApp application, AbstractActivity activity)
    {
        this.mActivity = activity;
        this.mContentDto = item;
        this.mApplication = application;
    }

    /**
     * Reports subscribed unconditionally in this class; subclasses can override it.
     */
    protected boolean isUserSubscribed() {
        return true;
    }

    /**
     * <p>
     * - Start loading progress<br>
     * - Check the RBT subscription or start the purchase task<br>
     * </p>
     * 
     * @param priceString - Price as a string, passed on to the purchase task.
     */
    protected void purchase(String priceString) {
        // Call this method on UI thread so that the calling button is immediately disabled
        synchronized (this) {
            // The check and the set share one lock so that two quick taps cannot both pass; the
            // second tap returns without sending any message.
            Log.d(sTag, "busy:" + busy);
            if (busy) {
                return;
            }
            busy = true;
        }
        // With no network, no progress message is posted; handleFailedPurchaseStep reports the
        // error, resets the button and clears busy.
        if (!mApplication.isNetworkAvailable()) {
            this.handleFailedPurchaseStep(mActivity.getResources().getString(R.string.network_unavailable_body));
        } else {
            final Message msg = Message.obtain();
            msg.what = PURCHASE_PROGRESS;
            // The loading handler can send back to this Messenger to cancel the running task and
            // free the button.
            msg.replyTo= mCancelMessenger;
            mActivity.mLoadingHandler.sendMessage(msg);
            try {
        
              // Ringback content starts its purchase asynchronously, after the subscription check,
              // and this branch posts no tracking event.
              if(this.mContentDto.getType() == ContentItemType.RINGBACK_TONE)
              {
                  checkRBTSubscription(priceString);
              }
              else
              {
                  startPurchaseTask(priceString);
                  // The event label joins the item type's enum name and the content ID with an
                  // underscore, so ID 42 of type T gives "T_42".
                  TrackableEvent evt = new LwmTrackableEvent(mActivity.getClass().getName(),"purchase_executed", mContentDto.getType().name()+"_"+mContentDto.getID(), null);
                  mApplication.trackEvent(evt);
              }
              
            } catch (Exception e) {
                e.printStackTrace();
                busy = false;
            }
        }
    }



    protected void checkRBTSubscription(final String priceString) {
        
        mApplication.getSubscriptionChecker().getSubscriptionStatus(Subscription.SubscriptionType.RINGBACK, mActivity, new SubscriptionChecker.SubscribedStatusListener() {

            @Override
            public void onSubscriptionStatusRetrieved(Subscription sub) 
            {
                // Statuses are compared ignoring case. An "active" status buys at once, while
                // "canceled" or "expired" first goes through the subscription offer.
                mSubScriptionStatus = sub.getStatus();
                if(sub.getStatus().equalsIgnoreCase("active"))
                {
                    //Perform Purchase.
                    startPurchaseTask(priceString);
                }
                else if(sub.getStatus().equalsIgnoreCase("canceled") || sub.getStatus().equalsIgnoreCase("expired"))
                {
                    // Only an expired subscription records its ID, which later picks the renew
                    // task and dialog; a canceled one leaves mSubscriptionID as it was.
                    if(sub.getStatus().equalsIgnoreCase("expired"))
                    {
                        mSubscriptionID = sub.getID();
                    }
                    getSubscriptionListAndSubscribe();
                }
            }
            
            @Override
            public void onNoSubscription() {
               // Having no subscription is handled like a canceled one with no ID, which leads to
               // the new-subscription dialog.
               mSubscriptionID = null;
               mSubScriptionStatus = "canceled";
               getSubscriptionListAndSubscribe();
            }

            /* (non-Javadoc)
             * @see com.zaltadex.cds.helpers.SubscriptionChecker.SubscribedStatusListener#onError(java.lang.String)
             */
            @Override
            public void onError(String messsage) {
                 // Posts the failure message and shows a fatal error screen; busy is not cleared
                 // here.
                 messagePurchaseFailure();
                 StorefrontErrorHelper.showFatal(mActivity, new Exception("Unable to retrieve Subscription Status"));
            }

            // The responder keeps priceString so that the PurchaseTask started after subscribing
            // uses the price the user originally tapped.
            protected void getSubscriptionListAndSubscribe() {
                GetSubscriptionListRequest request =
                        GetSubscriptionListRequest.request().config(Configuration.getCatalogConfig())
                                .storeID(Configuration.getStorefrontID()).build();

                CatalogRequestTask<SubscriptionListDTO> task =
                        new CatalogRequestTask<SubscriptionListDTO>(request, new MyCatalogSubscriptionListResponder(priceString));
                
                task.execute();
            }});


    }

    /**
     * Reached later from dialogs and callbacks, so the network is checked again right before the
     * task runs.
     */
    protected void startPurchaseTask(String priceString) {
        Log.d(sTag, "StartPurchaseTask");
        
        
        //Network is checked again before starting the task.
        if (!mApplication.isNetworkAvailable()) 
        {
            this.handleFailedPurchaseStep(mActivity.getResources().getString(R.string.network_unavailable_body));
        }
        else
        {
            // mPurchaseTaskResponder turns the task's finish, failure and cancel callbacks into
            // loading-handler messages and button resets.
            mTask = new PurchaseTask(mContentDto, priceString, mPurchaseTaskResponder, mApplication, mActivity);
            mTask.execute();
        }
    }

    /**
     * This assumes that info was put into the record during the purchase
     * 
     * @param purchaseRecord
     */
    public void processPurchase(PurchaseRecord purchaseRecord)
    {
        // Only types that Configuration marks as downloadable create a DownloadRecord, stamped
        // with the current time; other purchases need no further step here.
        if (Configuration.isDowloadableType(purchaseRecord.getPurchasedItem().getType())) {
            DownloadRecord downloadRecord = new DownloadRecord(System.currentTimeMillis(), purchaseRecord, purchaseRecord.getEncodingID());
            mActivity.initiateDownload(downloadRecord);
            // The download is queued first, then the activity binds to the download service.
            mActivity.bindWithDownloadService();
        }
    }

    /**
     * Prompt the user to update their RBT subscription.
     * 
     * @param title - Dialog title
     * @param message - Dialog message
     * @param subscribeTask - Subscription task to execute if the user selects to purchase a subscription
     */
    protected void showRBTSubsciptionDialog(String title, String message, final SubscriptionPurchaseTask subscribeTask) {

        // "Yes" runs the subscription task, while "No" and back-cancel both call cancelProgress,
        // which frees the button.
        Dialogs.showDialogWithYesNoOptions(
                mActivity,
                title,
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User has opted for the subscription, start the subscription task
                        subscribeTask.execute();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User has opted to cancel the download
                        cancelProgress();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // User has opted to cancel the download
                        cancelProgress();
                    }
                });

    }

    /**
     * User has cancelled the progress dialog, re-enable the calling button.
     *
     */
    protected void cancelProgress() {
        Log.d(sTag, "Cancel progress");
        Message msg = Message.obtain();
        try {
            // Message code -1 with arg1 1 is sent without a replyTo.
            msg.what = -1;
            msg.arg1 = 1;
            mActivity.mLoadingHandler.sendMessage(msg);
        }
        catch(Exception ex)
        {
            
        }
        finally {
            // Runs in finally, so the button is freed even if sending the message throws.
            resetButtonState();
            busy = false;
        }
    }

    /**
     * User has cancelled the purchase/download, re-enable the calling button.
     */
    protected void cancelPurchase() {
        // Used when a task itself reports cancellation. Unlike cancelProgress, it posts
        // PURCHASE_CANCELLED to the loading handler.
        Log.d(sTag, "PurchaseCanceled");
        resetButtonState();
        busy = false;
        messagePurchaseCancelled();
    }


    protected void messagePurchaseCancelled() {
        Message msg = Message.obtain();
        msg.what = PURCHASE_CANCELLED;
        mActivity.mLoadingHandler.sendMessage(msg);
    }

    /**
     * Failed the purchase/download.
     * 
     */
    protected void messagePurchaseFailure() {
        // Sends code -2 with the generic purchase_failed text. Unlike handleFailedPurchaseStep, it
        // neither clears busy nor resets the button.
        Message msg = Message.obtain();
        msg.what = -2;
        msg.arg1 = 1;
        msg.obj = mActivity.getResources().getString(R.string.purchase_failed);
        mActivity.mLoadingHandler.sendMessage(msg);
    }

    /**
     * Internal only.
     * 
     * @param text - An error string to send to the loading handler.
     */
    protected void handleFailedPurchaseStep(final String text) {
        Log.d(sTag, "PurchaseFailed: " + text);
        final Message msg = Message.obtain();
        try {
            msg.what = -2;
            msg.arg1 = 1;
            // A null text, or "Unknown Error" in any letter case, becomes the localized
            // purchase_failed string; any other text, for example "Card declined", is passed
            // through as given.
            if (text == null || text.equalsIgnoreCase("Unknown Error")) {
                msg.obj = mActivity.getResources().getString(R.string.purchase_failed);
            } else {
                msg.obj = text;
            }
            Bundle dataBundle = new Bundle();
            // The bundle gets the content item through addErrorDetails, which subclasses may
            // extend.
            addErrorDetails(dataBundle);
            msg.setData(dataBundle);
            mActivity.mLoadingHandler.sendMessage(msg);
        } catch (Exception ex) {
            Log.e(sTag, "Error sending error message", ex);
        } finally {
            // The button reset and the busy clear run even if building or sending the message
            // fails.
            resetButtonState();
            busy = false;
        }
    }

    /**
     * Stores the item under "content_dto"; an override should keep this key if the receiver reads
     * it.
     */
    protected void addErrorDetails(Bundle dataBundle) {
        dataBundle.putSerializable("content_dto", mContentDto);
    }

    /**
     * Reset all click listeners if necessary.
     */
    public abstract void resetButtonState();

    /**
     * Maps PurchaseTask callbacks onto this listener's cancel, finish and failure handling.
     */
    class MyPurchaseTaskResponder implements PurchaseTask.PurchaseTaskResponder {

        public void purchaseCanceled() {
            cancelPurchase();
        }

        public void purchaseFinished(PurchaseRecord result) {
            Log.d(sTag, "PurchaseFinished");
            try {
                Message msg = Message.obtain();;
                msg.what = PURCHASE_FINISHED;
                // processPurchase runs before the finished message. If starting the download
                // throws, the catch sends the failure message and PURCHASE_FINISHED is never sent.
                processPurchase(result);
                mActivity.mLoadingHandler.sendMessage(msg);
                busy = false;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(sTag, "General JSON error: " + e.getMessage());
               messagePurchaseFailure();
               busy = false;
            }finally {
                // The button is reset on both success and failure.
                resetButtonState();
            }
        }

        public void purchaseFailed(String result) {
            handleFailedPurchaseStep(result);
        }

    }

    /**
     * Responder to a catalog subscription list request.
     */
    class MyCatalogSubscriptionListResponder extends SimpleCatalogResponseListener<SubscriptionListDTO> {
        
        /**
         * The price is kept for the PurchaseTask that runs once the subscription succeeds.
         */
        private final String mPriceText;
        
        public MyCatalogSubscriptionListResponder(String priceText)
        {
            this.mPriceText = priceText;
        }
                      
        /*
         * (non-Javadoc)
         * 
         * @see
         * com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener#onSuccess(java
         * .lang.Object)
         */
        public void onSuccess(SubscriptionListDTO result) {
            final List<SubscriptionDTO> subs = result.getSubscriptions();
            SubscriptionDTO ringbackSubscription = null;
            // Iterate subscriptions to find RBT
            for (SubscriptionDTO sub : subs) {
                if (sub.getType() == SubscriptionDTO.SubscriptionType.RINGBACK) {
                    ringbackSubscription = sub;
                    break;
                }
            }
            if (ringbackSubscription != null) {
                SubscriptionPurchaseTask.SubscriptionPurchaseTaskResponder responder =
                        new SubscriptionPurchaseTask.SubscriptionPurchaseTaskResponder() {

                            public void purchaseCanceled() {
                                AbstractBasePurchaseButtonListener.this.cancelPurchase();
                            }

                            // On success, a welcome dialog appears, and both OK and dismissal
                            // start the purchase, so the flow always continues to the content.
                            public void purchaseFinished(String result) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(R.string.rbt_welcome_title);
                                builder.setMessage(R.string.rbt_welcome_purchase_message);
                                builder.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                //Start the new purchase task.
                                                startPurchaseTask(mPriceText);
                                            }

                                        });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    public void onCancel(DialogInterface dialog) {
                                         //Start the new purchase task.
                                        startPurchaseTask(mPriceText);
                                    }

                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }

                            public void purchaseFailed(String errorMessage) {
                                handleFailedPurchaseStep(errorMessage);
                            }
                        };
                final SubscriptionPurchaseTask subscribeTask;
                // With no stored ID, a new subscription is bought at the retail price; otherwise
                // the expired one is renewed by ID. Both dialogs put the formatted retail amount
                // into the string resource's format.
                if(mSubscriptionID == null)
                {
                    subscribeTask =
                            new SubscriptionPurchaseTask(ringbackSubscription, ringbackSubscription
                                    .getRetailPrice(), responder, mActivity.getLwmApplication(), mActivity);
                    showRBTSubsciptionDialog(
                            mActivity.getResources().getString(R.string.no_rbt_subscription_title),
                            String.format(mActivity.getResources().getString(R.string.no_rbt_subscription_message),
                            Configuration
                                    .formatPriceString(ringbackSubscription.getRetailPrice().getAmount())),
                            subscribeTask);

                }
                else
                {
                    subscribeTask =
                            new SubscriptionPurchaseTask(mSubscriptionID, ringbackSubscription, responder, mActivity.getLwmApplication(), mActivity);
                    showRBTSubsciptionDialog(
                            mActivity.getResources().getString(R.string.renew_rbt_subscription_title),
                            String.format(mActivity.getResources().getString(R.string.renew_rbt_subscription_message),
                            Configuration
                                    .formatPriceString(ringbackSubscription.getRetailPrice().getAmount())),
                            subscribeTask);
                }
              
            } else {
                // Unexpected server response.
                messagePurchaseFailure();
            }
        }

        
        public void onException(Class<?> caller, Exception e) {
            // The superclass handling runs first, then the fatal error screen and the failure
            // message.
            super.onException(caller, e);
            if (e instanceof HttpResponseException) {
                HttpResponseException httpEx = (HttpResponseException) e;
                StorefrontErrorHelper.showFatal(mActivity, httpEx);
            } else {
                StorefrontErrorHelper.showFatal(mActivity, e);
            }
            messagePurchaseFailure();
        }
    }
        
    /**
     * Static, and holds the listener weakly, so a pending message does not keep the listener or
     * its activity alive.
     */
    static class CancelTaskHandler extends Handler
    {
        
        WeakReference<AbstractBasePurchaseButtonListener> weakListener;
        
        CancelTaskHandler(AbstractBasePurchaseButtonListener listener) {
            weakListener = new WeakReference<>(listener);
        }

        @Override
        public void   handleMessage(Message msg) {
            AbstractBasePurchaseButtonListener listener = weakListener.get();
            if (listener.mTask != null) {
                // cancel(true) allows the running task to be interrupted.
                listener.mTask.cancel(true);
            }
            listener.resetButtonState();
            listener.busy = false;
        }
    }

}
