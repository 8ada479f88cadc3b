/*
 * Drives a two-click buy button for one content item: the first click primes the button, and the
 * second click starts the purchase. The triggering click first passes a roaming check and a
 * Wi-Fi-only download check. Each check can show a dialog, and only acceptance goes on to
 * performClick. performClick sends a track with no matching credits to the subscription upsell
 * screen; any other item gets the inherited purchase call, optionally after an AOCDialog
 * confirmation. The mInPurchase flag is shared by the delayed un-prime task, the dialogs and
 * resetButtonState, and keeps the button primed while a purchase is under way.
 */
package com.zaltadex.cds.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.CustomerCareActivity;
import com.zaltadex.cds.activities.SettingsActivity;
import com.zaltadex.cds.activities.SubscriptionUpsellActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.PurchaseRecord;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.dialogs.AOCDialog;
import com.zaltadex.cds.dialogs.IDialogResponder;
import com.zaltadex.cds.helpers.CreditStore;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.store.storefront.dto.ContentItemType;

import java.util.UUID;

public class PurchaseButtonListener extends AbstractBasePurchaseButtonListener
        implements TwoClickButton.TwoClickButtonListener {
    static final String sTag = LogHelper.getLogTag(PurchaseButtonListener.class);

    /**
     * Taken from the application once; performClick asks it whether any credits exist for the
     * item's type.
     */
    private final CreditStore mCreditStore;

    /**
     * Button whose primed state is reset. It is set from the provider in the second constructor
     * and replaced by each click handler with the clicked view; preparePurchase and
     * resetButtonState dereference it, so it must be set before either runs.
     */
    private TwoClickButton mPurchaseButton;
    private IModeBasedStrategy.ActionButtonProvider mActionButtonProvider;
    private IModeBasedStrategy.PurchaseCompletionListener mPurchaseCompletionListener;

    public PurchaseButtonListener(final ContentDTO item, final LwmMusicStoreApp application,
            final AbstractActivity activity) {
        super(item, application, activity);
        mCreditStore = application.getCreditStore();
        Log.d(sTag, "Constructor of PurchaseButtonListener called");
    }

    /**
     * With a provider, clicks are accepted only from the provider's buy button, and the completion
     * listener is told after each processed purchase; either argument may be null.
     */
    public PurchaseButtonListener(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider,
            final ContentDTO item, final LwmMusicStoreApp application, final AbstractActivity activity,
            final IModeBasedStrategy.PurchaseCompletionListener purchaseCompletionListener) {
        this(item, application, activity);
        this.mActionButtonProvider = actionButtonProvider;
        this.mPurchaseCompletionListener = purchaseCompletionListener;
        if (mActionButtonProvider != null) {
            mPurchaseButton = mActionButtonProvider.getBuyButton();
        }
    }

    /**
     * Posts a check onto the button's message queue 5000 ms later. If no purchase has started by
     * then, the button is un-primed, so an old prime cannot turn a much later click into a
     * purchase.
     */
    public void preparePurchase() {

        mPurchaseButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Un-prime the button if no purchase was started in the meantime
                if (!mInPurchase) {
                    resetButtonState();
                }
            }

        }, 5000);
    }

    @Override
    public boolean onPrimingClick(final TwoClickButton view) {
        // A click from any view other than the provider's buy button throws IllegalStateException
        // instead of acting on the wrong item; the other click paths repeat this check.
        if (mActionButtonProvider != null && mActionButtonProvider.getBuyButton() != view) {
            throw new IllegalStateException("Button clicked does not match the button provided in constructor.");
        }

        mPurchaseButton = view;
        preparePurchase();

        return true;
    }

    @Override
    public void onTriggeringClick(final TwoClickButton view) {
        if (mActionButtonProvider != null && mActionButtonProvider.getBuyButton() != view) {
            throw new IllegalStateException("Button clicked does not match the button provided in constructor.");
        }

        mPurchaseButton = view;

        // Roaming without prior acceptance defers the click to the roaming dialog. Only accepted()
        // continues to performClick; declining leaves the button as it was.
        if (mApplication.isRoaming() && !mApplication.isUserAcceptedRoaming()) {

            Dialogs.showNetworkRoamingDialog(mActivity, mApplication, new LwmMusicStoreApp.INetworkRoamingResponder() {

                @Override
                public void accepted() {
                    performClick(view);
                }

                @Override
                public void declined() {

                }

            });

        }
        else {

            // The Wi-Fi-only setting defaults to false, so an unset preference never blocks a
            // purchase.
            final SharedPreferences sharedPreferences = mApplication.getSharedPreferences(
                    "pref_download_through_wifi", Context.MODE_PRIVATE);
            boolean downloadThroughWifi = sharedPreferences.getBoolean("download_through_wifi",
                    false);
            // With the setting on and no wireless network, the user must agree to turn the setting
            // off before the purchase goes ahead.
            if (downloadThroughWifi && (downloadThroughWifi && !mApplication.isWirelessNetwork())) {
                Dialogs.showDisableWirelessDownloadDialog(mActivity, mApplication,
                        new SettingsActivity.IDisableWirlessDownloadResponder() {

                    @Override
                    public void declined() {
                        // do nothing.

                    }

                    @Override
                    public void accepted() {
                        // disable
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("download_through_wifi", false);
                        // commit writes synchronously, so the setting is already off when
                        // performClick runs.
                        editor.commit();
                        performClick(view);
                    }

                });
            }
            else {
                performClick(view);
            }
        }
    }

    /**
     * Final step of the click path: chooses between the upsell screen and an actual purchase,
     * after the same button check as the click handlers.
     */
    private void performClick(final TwoClickButton view) {

        if (mActionButtonProvider != null && mActionButtonProvider.getBuyButton() != view) {
            throw new IllegalStateException("Button clicked does not match the button provided in constructor.");
        }

        mPurchaseButton = view;

        Log.d(sTag, "View:" + mPurchaseButton);

        // An unsubscribed user gets the customer care screen; the method still goes on to the
        // checks below in the same call.
        if (!isUserSubscribed()) {
            final Intent intent = new Intent(mActivity, CustomerCareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
        }
        // Run the check for the upsell when there are none that are in the credit store
        // if the page is an album or playlist or whatever then go do the normal prompt
        ContentItemType storefrontType = ContentItemType.valueOf(mContentDto.getType().name());
        // The storefront type on the line above is found by enum name, so valueOf throws
        // IllegalArgumentException if the storefront enum lacks that name. Example: a track, with
        // upselling configured and zero credits for its type, opens the upsell screen; an album
        // always takes the purchase branch.
        if (mContentDto instanceof TrackDTO && Configuration.upsellSubscriptions()
                && !mCreditStore.hasCreditsForContentType(storefrontType)) {
            final Intent intent = new Intent(mActivity, SubscriptionUpsellActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Random key under which the list item is stored in the application and passed as the
            // "purchase_item" extra, so the upsell screen can fetch the item being bought.
            String purchaseItemKey = UUID.randomUUID().toString();
            ContentListItem listItem = new ContentListItem((ArtistCreatedContentDTO)mContentDto, mActivity.getResources());
            listItem.setButtonText(view.getNormalText().toString());
            mApplication.setCurrentItemBeingPurchased(purchaseItemKey, listItem);
            intent.putExtra("purchase_item", purchaseItemKey);
            mActivity.startActivity(intent);
        }
        else {
            // Set before the AOC dialog opens, so the delayed un-prime task leaves the button
            // primed while the user decides.
            mInPurchase = true;
            if (Configuration.isAoCEnabled()) {
                Dialog dialog = AOCDialog.getInstance().createDialog(mActivity, new IDialogResponder() {

                    @Override
                    public void declined() {
                        // Declining clears the in-purchase flag and un-primes the button.
                        resetButtonState();

                    }

                    @Override
                    public void accepted() {
                        purchase(view.getNormalText().toString());
                    }

                    @Override
                    public ContentDTO getDto() {
                        return mContentDto;
                    }
                });

                dialog.show();
            }
            else {
                purchase(view.getNormalText().toString());
            }
        }
    }

    /**
     * After the base handling, a ringback tone purchase swaps the provider's buy button for its
     * edit button. The completion listener is told for every processed purchase.
     */
    @Override
    public void processPurchase(PurchaseRecord purchaseRecord) {
        super.processPurchase(purchaseRecord);

        if (purchaseRecord.getPurchasedItem().getType()
                == com.zaltadex.catalog.client2.dto.content.ContentItemType.RINGBACK_TONE
                && mActionButtonProvider != null) {
            mActionButtonProvider.getBuyButton().setVisibility(View.GONE);
            mActionButtonProvider.getEditButton().setVisibility(View.VISIBLE);
        }

        if (mPurchaseCompletionListener != null) {
            mPurchaseCompletionListener.onPurchaseComplete();
        }
    }

    /**
     * Ends the purchase state and un-primes the button; called by the delayed task, by a declined
     * AOC dialog, and possibly by the base class.
     */
    @Override
    public void resetButtonState() {
        mInPurchase = false;
        mPurchaseButton.setPrimed(false);
    }
}
