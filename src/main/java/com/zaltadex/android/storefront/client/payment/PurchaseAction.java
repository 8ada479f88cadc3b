/*
 * Wraps a single PurchaseClient built in the constructor and forwards purchase and renewal
 * requests to it. Blocking overloads call the client directly on the caller's thread and return
 * its Purchase or Renew. Two non-blocking entry points, one for purchases and one for renewals,
 * copy their arguments into a RequestPurchaseTask or RenewPurchaseTask and start it. That task's
 * doBackgroundRequest later repeats the matching client call, and the outcome goes to the caller's
 * ResultsResponder. The purchase overloads differ in how the encoding id and price are typed and
 * in which extra identifiers they carry.
 */
package com.zaltadex.android.storefront.client.payment;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.payment.PurchaseClient;
import com.zaltadex.store.storefront.dto.payment.Purchase;
import com.zaltadex.store.storefront.dto.payment.Renew;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PurchaseAction {

    /**
     * Final, so every task created by this object uses the same client for its whole life.
     */
    private final PurchaseClient m_purchaseClient;

    public PurchaseAction(Config configuration, HttpClient httpClient) {

        m_purchaseClient = new PurchaseClient(configuration, httpClient);
    }

    /**
     * Simplest form: an int encoding id and a double price, with no analytics or retail price
     * identifiers. The non-blocking overload below supports only this form.
     */
    public Purchase requestPurchase(String mediaId,
                                    String mediaType,
                                    int encodingId,
                                    double quotedPrice,
                                    String quotedCurrency,
                                    Map<String, String> userParameters,
                                    Map<String, String> paymentParameters)
            throws ClientProtocolException, IOException {

        return m_purchaseClient.requestPurchase(
                mediaId, mediaType, encodingId, quotedPrice, quotedCurrency, userParameters, paymentParameters);
    }

    /**
     * Adds item analytics and retail price identifiers and takes the price as a BigDecimal.
     * paymentParameters is typed HashMap, so a caller holding only a Map reference has to convert
     * it before calling.
     */
    public Purchase requestPurchase(String mediaId,
                                    String mediaType,
                                    int encodingId,
                                    String itemAnalyticsId,
                                    String retailPriceId,
                                    BigDecimal quotedPrice,
                                    String quotedCurrency,
                                    Map<String, String> userParameters,
                                    HashMap<String, String> paymentParameters)
            throws ClientProtocolException, IOException {

        return m_purchaseClient.requestPurchase(
                mediaId, mediaType, encodingId, itemAnalyticsId, retailPriceId, quotedPrice, quotedCurrency, userParameters, paymentParameters);
    }

    /**
     * Same as the previous overload except that the encoding id is a String, so the compiler picks
     * this one when a String rather than an int is passed.
     */
    public Purchase requestPurchase(String mediaId,
                                    String mediaType,
                                    String encodingId,
                                    String itemAnalyticsId,
                                    String retailPriceId,
                                    BigDecimal quotedPrice,
                                    String quotedCurrency,
                                    Map<String, String> userParameters,
                                    HashMap<String, String> paymentParameters)
            throws ClientProtocolException, IOException {

        return m_purchaseClient.requestPurchase(
                mediaId, mediaType, encodingId, itemAnalyticsId, retailPriceId, quotedPrice, quotedCurrency, userParameters, paymentParameters);
    }

    /**
     * Shares the name requestPurchase but returns nothing and takes a trailing responder. The
     * result reaches the caller only through that responder, and the declared checked exceptions
     * must still be handled at the call site.
     */
    public void requestPurchase(String mediaId,
                                String mediaType,
                                int encodingId,
                                double quotedPrice,
                                String quotedCurrency,
                                Map<String, String> userParameters,
                                Map<String, String> paymentParameters,
                                ResultsResponder<Purchase> responder) throws ClientProtocolException, IOException {

        RequestPurchaseTask requestPurchaseTask = new RequestPurchaseTask(
                mediaId, mediaType, encodingId, quotedPrice, quotedCurrency, userParameters, paymentParameters, responder);
        requestPurchaseTask.execute();
    }

    /**
     * Credit-based form: creditsUsage and creditsId are forwarded as given. creditsId is a boxed
     * Long, so a null can be passed through to the client.
     */
    public Purchase requestPurchase(String mediaId, String mediaType, String encodingId, String itemAnalyticsId, String retailPriceId,
                                    BigDecimal price, String currencyType, PurchaseClient.CreditsUsage creditsUsage, Long creditsId, Map<String, String> userParameters,
                                    Map<String, String> paymentParameters) throws ClientProtocolException, IOException {

        return m_purchaseClient.requestPurchase(mediaId, mediaType, encodingId, itemAnalyticsId, retailPriceId, price,
                currencyType, creditsUsage, creditsId, userParameters, paymentParameters);
    }

    /**
     * The non-blocking renewal has its own name rather than a same-name overload and, unlike the
     * purchase variant, declares no checked exceptions.
     */
    public void renewPurchaseNonBlocking(String itemID, String itemType, BigDecimal quotedPrice, String quotedCurrency,
                                         Map<String, String> userParameters, Map<String, String> paymentParameters,
                                         ResultsResponder<Renew> responder) {

        RenewPurchaseTask task = new RenewPurchaseTask(itemID, itemType, quotedPrice, quotedCurrency, userParameters,
                paymentParameters, responder);
        task.execute();
    }

    public Renew renewPurchase(String itemID, String itemType, BigDecimal quotedPrice, String quotedCurrency,
                               Map<String, String> userParameters, Map<String, String> paymentParameters) throws ClientProtocolException, IOException {

        return m_purchaseClient.renewPurchase(itemID, itemType, quotedPrice, quotedCurrency, userParameters,
                paymentParameters);
    }

    /**
     * A non-static inner class, so doBackgroundRequest can reach the enclosing m_purchaseClient.
     * All its fields are final and set once from the caller's arguments.
     */
    private class RequestPurchaseTask extends StorefrontResponseAsyncTask<Purchase> {

        private final String mMediaID;
        private final String mItemType;
        private final int mEncodingID;
        private final double mQuotedPrice;
        private final String mQuotedCurrency;
        private final Map<String, String> mPaymentDetails;
        /**
         * The map fields keep the caller's references, so changes to those maps before the task
         * runs are seen by the request.
         */
        private final Map<String, String> mUserCredentials;

        /**
         * Takes the user map before the payment map, the same order the client call expects, so
         * the arguments pass straight through without reordering.
         */
        private RequestPurchaseTask(String mediaID, String itemType, int encodingID, double quotedPrice,
                                    String quotedCurrency, Map<String, String> userCredentials,
                                    Map<String, String> paymentDetails, ResultsResponder<Purchase> responder) {
            super(responder);

            mMediaID = mediaID;
            mItemType = itemType;
            mEncodingID = encodingID;
            mQuotedPrice = quotedPrice;
            mQuotedCurrency = quotedCurrency;
            mPaymentDetails = paymentDetails;
            mUserCredentials = userCredentials;
        }

        @Override
        protected Purchase doBackgroundRequest(Void... params) throws Exception {

            return m_purchaseClient.requestPurchase(
                    mMediaID, mItemType, mEncodingID, mQuotedPrice, mQuotedCurrency, mUserCredentials, mPaymentDetails);
        }
    }

    /**
     * Follows the same pattern as RequestPurchaseTask, but for renewals; the price stays a
     * BigDecimal from start to end.
     */
    private class RenewPurchaseTask extends StorefrontResponseAsyncTask<Renew> {

        private final String mItemID;
        private final String mItemType;
        private final BigDecimal mQuotedPrice;
        private final String mQuotedCurrency;
        private final Map<String, String> mPaymentDetails;
        private final Map<String, String> mUserCredentials;

        public RenewPurchaseTask(String itemID, String itemType, BigDecimal quotedPrice, String quotedCurrency,
                                 Map<String, String> userCredentials, Map<String, String> paymentDetails, ResultsResponder<Renew> renewResponder) {
            super(renewResponder);

            mItemID = itemID;
            mItemType = itemType;
            mQuotedPrice = quotedPrice;
            mQuotedCurrency = quotedCurrency;
            mPaymentDetails = paymentDetails;
            mUserCredentials = userCredentials;
        }

        @Override
        protected Renew doBackgroundRequest(Void... params) throws Exception {

            return m_purchaseClient.renewPurchase(mItemID, mItemType, mQuotedPrice, mQuotedCurrency, mUserCredentials, mPaymentDetails);
        }
    }
}
