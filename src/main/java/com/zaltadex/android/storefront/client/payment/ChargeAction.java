/*
 * Wraps a ChargeClient to request a charge against a charge point, either directly on the caller's
 * thread or through a RequestChargeTask that is started at once and reports to a ResultsResponder.
 * Both paths reach the same ChargeClient.requestCharge with the code, credit count, currency and
 * the two parameter maps. They share the single client built in the constructor.
 */
package com.zaltadex.android.storefront.client.payment;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.payment.ChargeClient;
import com.zaltadex.store.storefront.dto.payment.Charge;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

public class ChargeAction {

    private ChargeClient m_chargeClient;

    public ChargeAction(Config configuration, HttpClient httpClient) {

        m_chargeClient = new ChargeClient(configuration, httpClient);
    }

    public Charge requestCharge(String chargePointCode,
                                double numberOfCredits,
                                String chargePointCurrency,
                                Map<String, String> userParameters,
                                Map<String, String> paymentParameters)
            throws ClientProtocolException, IOException {

        return m_chargeClient.requestCharge(
                chargePointCode,
                numberOfCredits,
                chargePointCurrency,
                userParameters,
                paymentParameters);
    }

    public void requestChargeNonBlocking(String chargePointCode,
                                         double numberOfCredits,
                                         String chargePointCurrency,
                                         Map<String, String> userParameters,
                                         Map<String, String> paymentParameters,
                                         ResultsResponder<Charge> responder) {

        // The task constructor takes the payment map before the user map, the reverse of this
        // method's parameter order. The arguments here follow the constructor, so payment
        // parameters land in mPaymentDetails and user parameters in mUserCredentials.
        RequestChargeTask requestTask = new RequestChargeTask(
                chargePointCode,
                numberOfCredits,
                chargePointCurrency,
                paymentParameters,
                userParameters,
                responder);
        // Nothing is returned; the outcome reaches the caller only through the responder handed to
        // the task.
        requestTask.execute();
    }

    /**
     * A non-static inner class, so its doBackgroundRequest can use the enclosing m_chargeClient.
     */
    private class RequestChargeTask extends StorefrontResponseAsyncTask<Charge> {

        private String mCode;
        private double mAmount;
        private String mCurrency;
        private Map<String, String> mPaymentDetails;
        private Map<String, String> mUserCredentials;

        public RequestChargeTask(String code, double amount, String currency,
                                 Map<String, String> paymentDetails,
                                 Map<String, String> userCredentials,
                                 ResultsResponder<Charge> responder) {
            super(responder);

            mCode = code;
            mAmount = amount;
            mCurrency = currency;
            mPaymentDetails = paymentDetails;
            mUserCredentials = userCredentials;
        }

        @Override
        protected Charge doBackgroundRequest(Void... params) throws Exception {

            // The maps go back out in the client's order, user map then payment map, matching
            // requestCharge above. Keep both reorderings in step when changing either signature.
            return m_chargeClient.requestCharge(
                    mCode,
                    mAmount,
                    mCurrency,
                    mUserCredentials,
                    mPaymentDetails);
        }
    }
}
