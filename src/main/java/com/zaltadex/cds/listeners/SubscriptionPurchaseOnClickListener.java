/*
 * Buys a subscription after the user confirms in a dialog, then buys the supplied content item if
 * there is one. OK calls purchaseSubscription, which signals the activity's loading handler and
 * runs SubscriptionPurchaseTask with a responder. On success, with no content item, the responder
 * signals completion and finishes the activity; with an item, it calls the inherited purchase.
 * Failure and cancellation go to the inherited handlers. The negative button, a dialog cancel and
 * each responder outcome clear the optional credential value whenever the authentication strategy
 * is an OptionalExtraCredentialAuthenticationStrategy.
 */
package com.zaltadex.cds.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.OptionalExtraCredentialAuthenticationStrategy;
import com.zaltadex.cds.tasks.SubscriptionPurchaseTask;

public class SubscriptionPurchaseOnClickListener extends AbstractBasePurchaseButtonListener
        implements View.OnClickListener {
    public static final String tag = "SubscriptionPurchaseOnClickListener";

    /**
     * Subscription and price are handed unchanged to the task; the subscription is also added to
     * error details.
     */
    private final SubscriptionDTO mSubscription;
    private final RetailPriceDTO mRetailPrice;
    private final AbstractActivity mActivity;
    private String mNext;
    private final LwmMusicStoreApp mApplication;

    public SubscriptionPurchaseOnClickListener(final SubscriptionDTO subscription, final RetailPriceDTO retailPrice,
            final ContentDTO item, final LwmMusicStoreApp application, final AbstractActivity activity) {
        super(item, application, activity);
        this.mSubscription = subscription;
        this.mRetailPrice = retailPrice;
        this.mActivity = activity;
        this.mApplication = application;
    }

    public void setNext(String next) {
        this.mNext = next;
    }

    @Override
    public void onClick(View view) {
        // A new confirmation dialog is built on every click; only the positive button starts the
        // purchase.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        dialogBuilder.setTitle(R.string.confirm_subscription_purchase_title);
        dialogBuilder.setMessage(R.string.confirm_subscription_purchase_text);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                purchaseSubscription();
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining clears the optional credential, so a value gathered for this purchase
                // is not kept after the user backs out.
                if (mApplication.getAuthenticationStrategy() instanceof OptionalExtraCredentialAuthenticationStrategy) {
                    OptionalExtraCredentialAuthenticationStrategy authenticationStrategy = (OptionalExtraCredentialAuthenticationStrategy) mApplication
                            .getAuthenticationStrategy();
                    authenticationStrategy.clearOptionalCredentialValue();
                }
            }
        });
        // Cancelling by back press or by touching outside runs the same cleanup as the negative
        // button, because onCancel is not called for button presses.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (mApplication.getAuthenticationStrategy() instanceof OptionalExtraCredentialAuthenticationStrategy) {
                    OptionalExtraCredentialAuthenticationStrategy authenticationStrategy = (OptionalExtraCredentialAuthenticationStrategy) mApplication
                            .getAuthenticationStrategy();
                    authenticationStrategy.clearOptionalCredentialValue();
                }
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Builds the responder, signals the loading handler, then starts the task. The responder's
     * callbacks carry on the flow after the task ends.
     */
    private void purchaseSubscription() {
        SubscriptionPurchaseTask.SubscriptionPurchaseTaskResponder task_responder = new SubscriptionPurchaseTask.SubscriptionPurchaseTaskResponder() {

            // Test flag, always false.
            private final boolean TEST_INSUFFICIENT_FUNDS = false;

            @Override
            public void purchaseFinished(String response) {
                Log.d(tag, "Purchase result " + response);

                // Only a subscription was being bought, so the screen ends after the loading
                // handler is told.
                if (mContentDto == null) {
                    Message message = Message.obtain();
                    message.what = 258;
                    // Tell the loading handler the download is complete, then finish this activity.
                    mActivity.mLoadingHandler.sendMessage(message);
                    mActivity.finish();
                }
                else {
                    // With a content item, the item is bought next, using the credit-purchase
                    // label as the button text passed to the inherited purchase.
                    String buttonText = mActivity.getResources().getString(R.string.credit_purchase_button_text);
                    purchase(buttonText);
                }

                // Cleared after both success branches, as in the failure and cancel paths.
                if (mApplication.getAuthenticationStrategy() instanceof OptionalExtraCredentialAuthenticationStrategy) {
                    OptionalExtraCredentialAuthenticationStrategy authenticationStrategy = (OptionalExtraCredentialAuthenticationStrategy) mApplication
                            .getAuthenticationStrategy();
                    authenticationStrategy.clearOptionalCredentialValue();
                }
            }

            @Override
            public void purchaseFailed(String errorMessage) {
                Log.d(tag, "Error Message" + errorMessage);

                // Error handling is left to the inherited failed-purchase step, which can include
                // the subscription through addErrorDetails.
                handleFailedPurchaseStep(errorMessage);

                if (mApplication.getAuthenticationStrategy() instanceof OptionalExtraCredentialAuthenticationStrategy) {
                    OptionalExtraCredentialAuthenticationStrategy authenticationStrategy = (OptionalExtraCredentialAuthenticationStrategy) mApplication
                            .getAuthenticationStrategy();
                    authenticationStrategy.clearOptionalCredentialValue();
                }
            }

            @Override
            public void purchaseCanceled() {
                messagePurchaseCancelled();

                if (mApplication.getAuthenticationStrategy() instanceof OptionalExtraCredentialAuthenticationStrategy) {
                    OptionalExtraCredentialAuthenticationStrategy authenticationStrategy = (OptionalExtraCredentialAuthenticationStrategy) mApplication
                            .getAuthenticationStrategy();
                    authenticationStrategy.clearOptionalCredentialValue();
                }
            }

        };

        // Signal to the loading handler that a data download is beginning.
        Message message = Message.obtain();
        // Sent before the task starts; on success without a content item, the matching 258 message
        // is sent.
        message.what = 256;
        mActivity.mLoadingHandler.sendMessage(message);

        SubscriptionPurchaseTask task = new SubscriptionPurchaseTask(this.mSubscription, this.mRetailPrice,
                task_responder, this.mApplication, mActivity);
        task.execute();
    }

    /**
     * Adds the subscription under "subscription_dto" on top of the base error details.
     */
    @Override
    protected void addErrorDetails(Bundle bundle) {
        super.addErrorDetails(bundle);
        bundle.putSerializable("subscription_dto", mSubscription);
    }

    /**
     * No primed button state exists here, so there is nothing to reset.
     */
    @Override
    public void resetButtonState() {

    }

}
