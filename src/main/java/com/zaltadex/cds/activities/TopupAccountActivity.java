/*
 * Walks the user through topping up a stored-value account from a registered payment card, then
 * buying the content item or subscription that the balance could not cover. Three storefront calls
 * run in order: a calculate request returns the balance, a payment resource and its top-up amount;
 * a prepare request checks the PIN and returns the amount to be added; a top-up request charges
 * the card, after which a purchase task buys the item. Each call stores its results in fields that
 * later steps and views read, so the steps depend on running in this order. Step views are swapped
 * only after their HTML body finishes loading, and the activity ends by returning a result intent
 * to its caller.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.support.BaseStorefrontResponseListener;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.PurchaseRecord;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.storefront.AuthenticatedStorefrontRequestTask;
import com.zaltadex.cds.tasks.PurchaseTask;
import com.zaltadex.cds.tasks.SubscriptionPurchaseTask;
import com.zaltadex.store.storefront.client.payment.CalculateTopupRequest;
import com.zaltadex.store.storefront.client.payment.PrepareTopupRequest;
import com.zaltadex.store.storefront.client.payment.TopupRequest;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.zaltadex.store.storefront.dto.Money;
import com.zaltadex.store.storefront.dto.payment.PaymentResource;
import com.zaltadex.store.storefront.dto.payment.RegisteredPaymentVehicle;
import com.zaltadex.store.storefront.dto.payment.Topup;

import java.math.BigDecimal;

public class TopupAccountActivity extends AbstractActivity {
    private static final String sTag = LogHelper.getLogTag(TopupAccountActivity.class);

    /**
     * Set in setUpExtras from whichever extra is present. It decides which purchase task runs
     * after the top-up and which form of confirmation message the result intent carries.
     */
    enum PurchaseType {
        CONTENT,
        SUBSCRIPTION,
    };

    private static final boolean TEST_NO_RPV = false;
    private static final boolean TEST_BAD_PIN = false;
    private static final boolean TEST_SUBSCRIPTION_CONFIRMATION = false;
    private static final boolean TEST_FORCE_TAX_TEXT = false;

    private ContentDTO mContentDto;
    private SubscriptionDTO mSubscriptionDto;
    /**
     * Sent as the purchase amount in the calculate request, and subtracted from the balance shown
     * on the confirm view.
     */
    private BigDecimal mRetailPrice;
    private String mRetailPriceText;
    private PaymentResource mPaymentResource;

    /**
     * Top-up amount offered by the chosen payment resource. The confirm view treats it as the
     * pre-tax amount and adds it to the starting balance.
     */
    private Money mPaymentResourceTopUpAmount;
    /**
     * Balance before the top-up, taken from the calculate response and shown on the PIN view and
     * the confirm view.
     */
    private BigDecimal mPreTopupAccountBalance;
    /**
     * Amount the prepare response says will be added. It is compared with the pre-tax amount to
     * decide whether a plus-tax note is shown.
     */
    private Money mFinalTopupAmount;
    private String mCardNumber;
    /**
     * Read from the entry field when the user taps Continue. It is sent on both the prepare and
     * the top-up request, so it must stay unchanged between them.
     */
    private String mPin;

    private PurchaseType mPurchaseType;
    private String mPurchaseItemName;

    private View mRetrievingAccountInfoView;
    private View mEnterPinView;
    private View mGeneralView;

    private TextView mGeneralViewTitle;
    private WebView mGeneralViewBody;
    private View mGeneralViewButtonPanel;
    private View mGeneralViewTwoButtonPanel;
    private Button mLeftButton;
    private Button mRightButton;
    private Button mSingleButton;
    private View mSpinnerView;

    private EditText mPinEntryField;
    private WebView mInsufficientFundsWebView;

    /**
     * The single step view now visible. Each switch hides it before showing the next, so no two
     * step views are shown together.
     */
    private View mCurrentView;

    @Override
    protected Integer getLayout() {
        return R.layout.topup_layout;
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        mSpinnerView = findViewById(R.id.spinner);
        setupRetrievingAccountInfoView(findViewById(R.id.retrieving_info_view));
        setupEnterPinView(findViewById(R.id.enter_pin_view));
        setupGeneralView(findViewById(R.id.general_view));

        // Hides any step view left visible, then shows the retrieving view at once, without
        // waiting for an HTML load, while the calculate request runs.
        resetViews();
        showRetrievingAccountInfo();
    }

    private void setupRetrievingAccountInfoView(View retrievingAccountInfoView) {
        mRetrievingAccountInfoView = retrievingAccountInfoView;
        if (null != retrievingAccountInfoView) {
            Button button = (Button) retrievingAccountInfoView
                    .findViewById(R.id.cancel_button);
            if (null != button) {
                button.setOnClickListener(mOnCancelClickListener);
            }
        }
    }

    private void setupEnterPinView(View enterPinView) {
        mEnterPinView = enterPinView;
        if (null != mEnterPinView) {
            mInsufficientFundsWebView = (WebView) mEnterPinView
                    .findViewById(R.id.insufficient_funds_webview);

            mPinEntryField = (EditText) enterPinView
                    .findViewById(R.id.pin_editview);

            Button button = (Button) enterPinView
                    .findViewById(R.id.continue_button);
            if (null != button) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPin = mPinEntryField.getText().toString();
                        // An empty PIN is never sent to the server. It gets the same incorrect-PIN
                        // dialog as a PIN the server rejects.
                        if (!TextUtils.isEmpty(mPin)) {
                            prepareTopup();
                        }
                        else {
                            showBadPin();
                        }
                    }
                });
            }
            button = (Button) enterPinView.findViewById(R.id.cancel_button);
            if (null != button) {
                button.setOnClickListener(mOnCancelClickListener);
            }
        }
    }

    private void setupGeneralView(View view) {
        mGeneralView = view;
        mGeneralViewTitle = (TextView) view.findViewById(R.id.title);
        mGeneralViewBody = (WebView) view.findViewById(R.id.body_webview);
        mGeneralViewButtonPanel = (View) view.findViewById(R.id.button_panel);

        // The two-button group and the single button sit in the same panel. Each showGeneralView
        // overload shows one of them and hides the other.
        mGeneralViewTwoButtonPanel = mGeneralViewButtonPanel.findViewById(R.id.two_buttons);
        mLeftButton = (Button) mGeneralViewTwoButtonPanel.findViewById(R.id.left_button);
        mRightButton = (Button) mGeneralViewTwoButtonPanel.findViewById(R.id.right_button);

        mSingleButton = (Button) mGeneralViewButtonPanel.findViewById(R.id.single_button);
    }

    @Override
    protected void setUpExtras(Intent intent) {
        super.setUpExtras(intent);
        mPurchaseType = null;

        // The subscription extra is checked first, so if both extras are present the purchase is
        // treated as a subscription and the content extra is never read. If neither is present,
        // mPurchaseType stays null and this method only logs.
        mSubscriptionDto = (SubscriptionDTO) intent.getSerializableExtra("subscription_dto");
        if (null != mSubscriptionDto) {
            mPurchaseType = PurchaseType.SUBSCRIPTION;
            setDataFrom(mSubscriptionDto);
        }
        else {
            mContentDto = (ContentDTO) intent.getSerializableExtra("content_dto");
            if (null != mContentDto) {
                mPurchaseType = PurchaseType.CONTENT;
                setDataFrom(mContentDto);
            }
        }

        if (null == mPurchaseType) {
            Log.e(sTag, "Activity started with neither ContentDTO nor SubscriptionDTO");
        }
    }

    private void setDataFrom(ContentDTO contentDto) {
        String itemName = contentDto.getItemName();
        // Artist-created content is labelled with the primary artist first: artist X and item Y
        // give "X - Y". Any other content uses the item name alone.
        if (contentDto instanceof ArtistCreatedContentDTO) {
            mPurchaseItemName = ((ArtistCreatedContentDTO)contentDto).getPrimaryArtistName() + " - " + itemName;
        }
        else {
            mPurchaseItemName = itemName;
        }
        RetailPriceDTO retailPriceDto = CatalogUtils.getRetailPriceDTO(contentDto);
        mRetailPrice = retailPriceDto.getAmount();
        // The formatted text is kept next to the amount because the confirm view, the purchase
        // task and the result message all reuse it.
        mRetailPriceText = Configuration.formatPriceString(mRetailPrice);
    }

    private void setDataFrom(SubscriptionDTO subscriptionDto) {
        mPurchaseItemName = subscriptionDto.getName();
        RetailPriceDTO retailPriceDto = subscriptionDto.getRetailPrice();
        mRetailPrice = retailPriceDto.getAmount();
        mRetailPriceText = Configuration.formatPriceString(mRetailPrice);
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // Initiate the request to get the RPV, set the result, and then display it
        getTopupInfo();
    }

    /**
     * Asks the storefront how to cover mRetailPrice, so setUpExtras must already have set the
     * price.
     */
    private void getTopupInfo() {
        CalculateTopupRequest calculateTopupRequest = CalculateTopupRequest.newRequest()
                .config(Configuration.getStorefrontConfig())
                .setPurchaseAmount(mRetailPrice)
                .build();
        AuthenticatedStorefrontRequestTask<Topup> requestTask =
            new AuthenticatedStorefrontRequestTask<Topup>(calculateTopupRequest, mApplication, new BaseStorefrontResponseListener<Topup>() {
                @Override
                public void onSuccess(Topup topupResult) {
                    mPreTopupAccountBalance = topupResult.getAccountBalance().getAmount();
                    // Only the first payment resource is used. Its card number and top-up amount
                    // feed the PIN and confirm views. Without a registered vehicle the user sees
                    // the no-card view instead.
                    if (topupResult.hasRegisteredPaymentVehicle()) {
                        mPaymentResource = topupResult.getPaymentResources().get(0);
                        if (null != mPaymentResource) {
                            RegisteredPaymentVehicle rpv = mPaymentResource.getRpv();
                            if (null != rpv) {
                                mCardNumber = rpv.getCardNumber();
                            }
                            mPaymentResourceTopUpAmount = mPaymentResource.getTopUp();
                        }
                        showEnterPin();
                    }
                    else {
                        showNoRpv();
                    }
                }

                @Override
                public void onException(Class<?> request, Exception exception) {
                    showErrorForException(exception);
                }
            });
        requestTask.execute();

    }

    /**
     * Shows the spinner over the PIN view before sending. A result view or the bad-PIN dialog
     * hides it again.
     */
    private void prepareTopup() {
        PrepareTopupRequest prepareTopupRequest = PrepareTopupRequest.newRequest()
                .config(Configuration.getStorefrontConfig())
                .setPin(mPin)
                .setPaymentResource(mPaymentResource)
                .build();
        AuthenticatedStorefrontRequestTask<PrepareTopupRequest.Response> requestTask =
                new AuthenticatedStorefrontRequestTask<PrepareTopupRequest.Response>(prepareTopupRequest, mApplication, new BaseStorefrontResponseListener<PrepareTopupRequest.Response>() {
                    @Override
                    public void onSuccess(PrepareTopupRequest.Response result) {
                        mFinalTopupAmount = result.getToBeAdded();
                        showConfirmPayment();
                    }

                    @Override
                    public void onException(Class<?> request, Exception exception) {
                        ErrorCode errorCode = getErrorCode(exception);
                        // INVALID_PIN keeps the user on the PIN view to try again. Any other
                        // failure replaces the flow with an error view.
                        if (errorCode == ErrorCode.INVALID_PIN) {
                            showBadPin();
                        }
                        else {
                            showErrorForException(exception);
                        }
                    }
                });
        showSpinner();
        requestTask.execute();
    }

    private void executeTopup() {
        TopupRequest topupRequest = TopupRequest.newRequest()
                .config(Configuration.getStorefrontConfig())
                .setPin(mPin)
                .setPaymentResource(mPaymentResource)
                .build();
        AuthenticatedStorefrontRequestTask<Void> requestTask =
                new AuthenticatedStorefrontRequestTask<Void>(topupRequest, mApplication, new BaseStorefrontResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // By this point the card has been charged. The purchase task does the
                        // actual buy, and its responder either ends the activity or shows the
                        // failure view. The spinner stays up until that responder hides it.
                        if (mPurchaseType == PurchaseType.CONTENT) {
                            PurchaseTask purchaseTask = new PurchaseTask(mContentDto, mRetailPriceText, new ContentPurchaseRetryResponder(), mApplication, TopupAccountActivity.this);
                            purchaseTask.execute();
                        }
                        else if (mPurchaseType == PurchaseType.SUBSCRIPTION) {
                            // The subscription task gets the retail price DTO itself, while the
                            // content task gets the formatted price text.
                            SubscriptionPurchaseTask purchaseTask = new SubscriptionPurchaseTask(mSubscriptionDto, mSubscriptionDto.getRetailPrice(), new SubscriptionPurchaseRetryResponder(), mApplication, TopupAccountActivity.this);
                            purchaseTask.execute();
                        }
                        else {
                            Log.e(sTag, "Unexpected purchase type: " + mPurchaseType);
                        }
                    }

                    @Override
                    public void onException(Class<?> request, Exception exception) {
                        showErrorForException(exception);
                    }
                });
        showSpinner();
        requestTask.execute();
    }

    private void showEnterPin() {
        String preTopupBalanceText = Configuration.formatPriceString(mPreTopupAccountBalance);
        // The body shows the current balance and then the amount that will be added, filled into
        // the string resource in that order.
        String topupAmountText = Configuration.formatPriceString(mPaymentResourceTopUpAmount.getAmount());
        String bodyHtml = getString(R.string.topup_insufficient_funds_webtext,
                preTopupBalanceText,
                topupAmountText);

        // The PIN view appears only after the webview finishes loading, so its body is never shown
        // empty.
        loadHTML(mInsufficientFundsWebView, bodyHtml, mShowEnterPinOnLoadFinished);
    }

    private void showConfirmPayment() {
        showConfirmPaymentView(mShowGeneralViewOnLoadFinished);
    }

    private void showNoRpv() {
        showNoRpvView(mShowGeneralViewOnLoadFinished);
    }

    public void showPurchaseFailed() {
        showPurchaseFailedView(mShowGeneralViewOnLoadFinished);
    }

    private void showSystemUnavailable() {
        String title = getString(R.string.topup_system_not_available_title);
        String body = getString(R.string.topup_system_not_available_webtext);
        showError(title, body, mShowGeneralViewOnLoadFinished);
    }

    private void showConfirmPaymentView(OnLoadFinishedListener onLoadFinishedListener) {
        String titleText = getString(R.string.topup_summary_title);

        // The final amount is what the prepare step said will be added, which may include tax. The
        // amount from the payment resource is treated as the pre-tax figure.
        BigDecimal finalTopupAmount = mFinalTopupAmount.getAmount();
        String finalTopupAmountText = Configuration.formatPriceString(finalTopupAmount);
        BigDecimal preTaxTopupAmount = mPaymentResourceTopUpAmount.getAmount();
        String preTaxTopupAmountText = Configuration.formatPriceString(preTaxTopupAmount);
        // Tax applies when the final amount exceeds the pre-tax amount
        final boolean hasTax = finalTopupAmount.doubleValue() > preTaxTopupAmount.doubleValue();
        // The tax check compares the two amounts as doubles. For example, a final amount of 10.80
        // against a pre-tax amount of 10.00 is true, so the pre-tax text is shown with a plus-tax
        // note. Equal amounts leave this slot empty.
        String preTaxTopupAmountText2 = !hasTax ? "" : getString(R.string.x_plus_tax, preTaxTopupAmountText);
        // Calculate the post-purchase balance
        BigDecimal postPurchaseAccountBalance = mPreTopupAccountBalance.add(preTaxTopupAmount).subtract(mRetailPrice);
        // The balance above uses the pre-tax top-up, so tax never lowers it. For example, a
        // balance of 2.00 plus a top-up of 10.00 minus a price of 5.00 gives 7.00.
        String postPurchaseAccountBalanceText = Configuration.formatPriceString(postPurchaseAccountBalance);
        // The item name is HTML-encoded because it goes into the HTML body. The card number and
        // the price texts are inserted as they are.
        String itemNameEncoded = TextUtils.htmlEncode(mPurchaseItemName);
        String bodyHtml = getString(R.string.topup_confirm_payment_webtext,
                finalTopupAmountText,
                preTaxTopupAmountText2,
                mCardNumber,
                itemNameEncoded,
                mRetailPriceText,
                postPurchaseAccountBalanceText);
        String leftButtonText = getString(R.string.topup_confirm);
        OnClickListener leftButtonOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm charges the card and then runs the purchase. Cancel, on the right, ends
                // the activity as cancelled.
                executeTopup();
            }
        };
        String rightButtonText = getString(R.string.topup_cancel);

        showGeneralView(titleText, bodyHtml, leftButtonText, leftButtonOnClickListener, rightButtonText, mOnCancelClickListener, onLoadFinishedListener);
    }

    private void showNoRpvView(OnLoadFinishedListener onLoadFinishedListener) {
        String titleText = getString(R.string.topup_insufficient_funds_title);
        String bodyHtml = getString(R.string.topup_insufficient_funds_no_rpv_webtext);
        String leftButtonText = getString(R.string.topup_my_account);
        OnClickListener leftButtonOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account URL in another app, then ends this activity as cancelled,
                // because the top-up cannot go on without a card.
                launchMyAccount();
                cancelTopup();
            }
        };
        String rightButtonText = getString(R.string.topup_cancel);

        showGeneralView(titleText, bodyHtml, leftButtonText, leftButtonOnClickListener, rightButtonText, mOnCancelClickListener, onLoadFinishedListener);
    }

    private void showPurchaseFailedView(OnLoadFinishedListener onLoadFinishedListener) {
        String titleText = getString(R.string.topup_purchase_failed_title);
        String bodyHtml = getString(R.string.topup_payment_failed_webtext);
        String leftButtonText = getString(R.string.topup_my_account);
        OnClickListener leftButtonOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account URL but leaves this activity open on the failure view, so the
                // user can still come back and cancel.
                launchMyAccount();
            }
        };
        String rightButtonText = getString(R.string.topup_cancel);

        showGeneralView(titleText, bodyHtml, leftButtonText, leftButtonOnClickListener, rightButtonText, mOnCancelClickListener, onLoadFinishedListener);
    }

    /**
     * Error views offer only a single Home button, so the user cannot retry from an error.
     */
    private void showError(String titleText, String bodyHtml, OnLoadFinishedListener onLoadFinishedListener) {
        String buttonText = getString(R.string.topup_home);
        OnClickListener buttonOnClickListener = mOnHomeClickListener;

        showGeneralView(titleText, bodyHtml, buttonText, buttonOnClickListener, onLoadFinishedListener);
    }

    private void showGenericError() {
        showErrorForErrorCode(null);
    }

    private void showErrorForException(Exception exception) {
        ErrorCode errorCode = getErrorCode(exception);
        showErrorForErrorCode(errorCode);
    }

    /**
     * Returns null for any exception that is not an EnhancedHttpResponseException, or that carries
     * no error response. A null code leads to the general error text.
     */
    private ErrorCode getErrorCode(Exception exception) {
        ErrorCode errorCode = null;
        if (exception instanceof EnhancedHttpResponseException) {
            EnhancedHttpResponseException hre = (EnhancedHttpResponseException)exception;
            ErrorResponse errorResponse = hre.getErrorResponse();
            if (null != errorResponse) {
                errorCode = errorResponse.getCode();
            }
        }
        return errorCode;
    }

    private void showErrorForErrorCode(ErrorCode errorCode) {
        String title = getString(R.string.dialog_error_title);
        String body = getString(R.string.topup_general_error_webtext);

        if (null != errorCode) {
            // Only PAYMENT_SERVICE_UNAVAILABLE has its own title and body. Every other code, and
            // null, keeps the general error text.
            switch (errorCode) {
                case PAYMENT_SERVICE_UNAVAILABLE:
                    title = getString(R.string.topup_system_not_available_title);
                    body = getString(R.string.topup_system_not_available_webtext);
                    break;
                default:
                    break;
            }
        }
        showError(title, body, mShowGeneralViewOnLoadFinished);
    }

    /**
     * Two-button form, used by the confirm, no-card and purchase-failed views. The body's
     * load-finished listener decides when the view is revealed.
     */
    private void showGeneralView(String titleText, String bodyHtml, String leftButtonText, OnClickListener leftButtonOnClickListener, String rightButtonText, OnClickListener rightButtonOnClickListener, OnLoadFinishedListener onLoadFinishedListener) {
        mGeneralViewTitle.setText(titleText);

        mGeneralViewTwoButtonPanel.setVisibility(View.VISIBLE);
        mSingleButton.setVisibility(View.GONE);

        mLeftButton.setText(leftButtonText);
        mLeftButton.setOnClickListener(leftButtonOnClickListener);
        mRightButton.setText(rightButtonText);
        mRightButton.setOnClickListener(rightButtonOnClickListener);

        loadHTML(mGeneralViewBody, bodyHtml, onLoadFinishedListener);
    }

    /**
     * Single-button form, used by the error views.
     */
    private void showGeneralView(String titleText, String bodyHtml, String buttonText, OnClickListener buttonOnClickListener, OnLoadFinishedListener onLoadFinishedListener) {
        mGeneralViewTitle.setText(titleText);

        mGeneralViewTwoButtonPanel.setVisibility(View.GONE);
        mSingleButton.setVisibility(View.VISIBLE);

        mSingleButton.setText(buttonText);
        mSingleButton.setOnClickListener(buttonOnClickListener);
        loadHTML(mGeneralViewBody, bodyHtml, onLoadFinishedListener);
    }

    private void loadHTML(WebView webview, String bodyHtml) {
        loadHTML(webview, bodyHtml, null);
    }

    /**
     * A new WebViewClient is installed only when a listener is given. With a null listener, any
     * client set by an earlier call stays on the webview, and its onPageFinished still fires.
     */
    private void loadHTML(WebView webview, String bodyHtml, final OnLoadFinishedListener onLoadFinishedListener) {
        if (null != onLoadFinishedListener) {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    onLoadFinishedListener.onLoadFinished();
                }
            });
        }
        // The body is loaded as UTF-8 data with no base URL. The background is made transparent so
        // the layout behind it shows through.
        webview.loadDataWithBaseURL(null, wrapHtmlBody(bodyHtml), "text/html", "UTF-8", null);
        webview.setBackgroundColor(Color.TRANSPARENT);
    }

    private String wrapHtmlBody(String html) {
        // The meta charset declares UTF-8, matching the encoding passed to loadDataWithBaseURL.
        return "<HTML><HEAD><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></HEAD><BODY>" + html + "</BODY></HTML>";
    }

    private interface OnLoadFinishedListener {
        public void onLoadFinished();
    }

    /**
     * Each step view is revealed from its webview's page-finished callback, so a view switch comes
     * after its body has loaded, never before.
     */
    private final OnLoadFinishedListener mShowEnterPinOnLoadFinished = new OnLoadFinishedListener() {
        @Override
        public void onLoadFinished() {
            showView(mEnterPinView);
        }
    };

    private final OnLoadFinishedListener mShowGeneralViewOnLoadFinished = new OnLoadFinishedListener() {
        @Override
        public void onLoadFinished() {
            showView(mGeneralView);
        }
    };

    /**
     * Used by the error views' single button. This listener does not finish the activity itself.
     */
    private final OnClickListener mOnHomeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Go home button. Sends user to home page.
            goHome();
        }
    };

    private final OnClickListener mOnCancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelTopup();
        }
    };

    /**
     * Unlike showView, this leaves the spinner alone and is called directly rather than after an
     * HTML load.
     */
    private void showRetrievingAccountInfo() {
        if (null != mCurrentView) {
            mCurrentView.setVisibility(View.GONE);
        }
        mRetrievingAccountInfoView.setVisibility(View.VISIBLE);
        mCurrentView = mRetrievingAccountInfoView;
    }

    /**
     * Also hides the spinner, since every view shown here ends a wait for a request or a page
     * load.
     */
    private void showView(View newView) {
        hideSpinner();
        if (null != mCurrentView) {
            mCurrentView.setVisibility(View.GONE);
        }
        newView.setVisibility(View.VISIBLE);
        mCurrentView = newView;
    }

    /**
     * Result for content purchases. When the purchased item's type counts as downloadable, it adds
     * a download record stamped with the current time and the encoding ID, then returns RESULT_OK
     * and finishes.
     */
    private void finishAndShowPurchaseConfirmation(PurchaseRecord purchaseRecord) {
        Intent intent = makeResultIntent();

        // Construct and add the download record, if applicable
        if (Configuration.isDowloadableType(purchaseRecord.getPurchasedItem().getType())) {
            DownloadRecord downloadRecord = new DownloadRecord(System.currentTimeMillis(), purchaseRecord, purchaseRecord.getEncodingID());
            intent.putExtra("download_record", downloadRecord);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Result for subscription purchases, which carries no download record.
     */
    private void finishAndShowPurchaseConfirmation() {
        setResult(RESULT_OK, makeResultIntent());
        finish();
    }

    private Intent makeResultIntent() {
        Intent intent = new Intent("successfulTopupAndPurchase");
        intent.putExtra("alert_dialog_title", getString(R.string.topup_purchase_confirmation_title));
        // Subscription messages are sent as wrapped HTML, so the name is encoded first. Content
        // messages are plain text and keep the raw name.
        if (mPurchaseType == PurchaseType.SUBSCRIPTION) {
            String itemNameEncoded = TextUtils.htmlEncode(mPurchaseItemName);
            String messageHtml = getString(R.string.topup_ringback_service_purchase_confirmation_webtext, itemNameEncoded, mRetailPriceText);
            intent.putExtra("alert_dialog_message_HTML", wrapHtmlBody(messageHtml));
        }
        else {
            String messageText = getString(R.string.topup_purchase_confirmation_text, mPurchaseItemName, mRetailPriceText);
            intent.putExtra("alert_dialog_message_text", messageText);
        }
        return intent;
    }

    private void showBadPin() {
        // Clears the field so the next try starts empty. The current step view does not change, so
        // the user stays on the PIN view behind the dialog.
        hideSpinner();
        mPinEntryField.setText(null);
        Dialogs.showAlertDialog(this,
                getString(R.string.topup_incorrect_pin_title),
                getString(R.string.topup_incorrect_pin_text));
    }

    private void goHome() {
        Intent intent = new Intent(this, Configuration.getHomePage());
        // If an instance of the home activity is already in the task, CLEAR_TOP closes the
        // activities above it. This method does not call finish itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void launchMyAccount() {
        String uriText = getString(R.string.topup_my_account_url);
        Uri uri = Uri.parse(uriText);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Returns RESULT_CANCELED with no data intent, then closes the activity.
     */
    private void cancelTopup() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Hides the current step view and forgets it, so the next switch has nothing to hide.
     */
    private void resetViews() {
        if (null != mCurrentView) {
            mCurrentView.setVisibility(View.GONE);
            mCurrentView = null;
        }
    }

    private void showSpinner() {
        mSpinnerView.setVisibility(View.VISIBLE);
    }

    private void hideSpinner() {
        mSpinnerView.setVisibility(View.GONE);
    }

    /**
     * Receives the content purchase result after a successful top-up. A cancel ends the activity
     * as cancelled, a finish returns the confirmation result, and a failure shows the
     * purchase-failed view. Each path hides the spinner first.
     */
    private class ContentPurchaseRetryResponder implements PurchaseTask.PurchaseTaskResponder {
        @Override
        public void purchaseCanceled() {
            hideSpinner();
            Toast.makeText(TopupAccountActivity.this, "purchase cancelled", 2000).show();
            cancelTopup();
        }

        @Override
        public void purchaseFinished(PurchaseRecord purchaseRecord) {
            hideSpinner();
            finishAndShowPurchaseConfirmation(purchaseRecord);
        }

        @Override
        public void purchaseFailed(String errorMessage) {
            hideSpinner();
            showPurchaseFailed();
        }
    }

    /**
     * Same handling for subscriptions, except that a finish ignores the result string and builds
     * the result intent without a download record.
     */
    private class SubscriptionPurchaseRetryResponder implements SubscriptionPurchaseTask.SubscriptionPurchaseTaskResponder {
        @Override
        public void purchaseCanceled() {
            hideSpinner();
            Toast.makeText(TopupAccountActivity.this, "purchase cancelled", 2000).show();
            cancelTopup();
        }

        @Override
        public void purchaseFinished(String result) {
            hideSpinner();
            finishAndShowPurchaseConfirmation();
        }

        @Override
        public void purchaseFailed(String errorMessage) {
            hideSpinner();
            showPurchaseFailed();
        }
    }

}
