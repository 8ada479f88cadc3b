/*
 * Fetches a user's rental locker items from the storefront through a RentalLockerItemClient,
 * either the whole list or one item by ID. Each query has a blocking method that returns the
 * client's result and lets its exceptions propagate. Each also has a NonBlocking twin that starts
 * an AsyncTask; its background step makes the same client call and hands the result or error to a
 * ResultsResponder. Both task classes reach the client through the enclosing instance.
 */
package com.zaltadex.android.storefront.client.user;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.user.RentalLockerItemClient;
import com.zaltadex.store.storefront.dto.user.RentalLockerItem;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

public class RentalLockerItemAction {

    /**
     * Assigned only in the constructor and read by both blocking methods and both tasks.
     */
    private RentalLockerItemClient m_chargeClient;

    public RentalLockerItemAction(Config config, HttpClient httpClient){
        m_chargeClient = new RentalLockerItemClient(config, httpClient);
    }

    /**
     * Get the list of the existing rental locker items for the user
     *
     * @return item list
     */
    public RentalLockerItem[] requestRentalLockerItemList(Map<String, String> userCredentials) throws ClientProtocolException, IOException {
        return m_chargeClient.requestRentalLockerItemList(userCredentials);
    }

    /**
     * Returns at once without handing back the task, so the request cannot be cancelled from here;
     * the array returned by the client is passed to onSuccess.
     */
    public void requestRentalLockerItemListNonBlocking(Map<String, String> userCredentials, final ResultsResponder<RentalLockerItem[]> responder) throws ClientProtocolException, IOException{
        RequestRentalLockerItemList rentalLockerTask = new RequestRentalLockerItemList(userCredentials, responder);
        rentalLockerTask.execute();
    }

    /**
     * Request the data about a given rental locker item
     *
     * @param id rental locker item ID
     * @return rental locker item info
     */
    public RentalLockerItem requestRentalLockerItemData(String id, Map<String, String> userCredentials) throws ClientProtocolException, IOException {
        return m_chargeClient.requestRentalLockerItemData(id, userCredentials);
    }

    /**
     * The task keeps the ID and sends it only when the background step runs; errors are delivered
     * to the responder, not thrown.
     */
    public void requestRentalLockerItemDataNonBlocking(String id, Map<String, String> userCredentials, final ResultsResponder<RentalLockerItem> responder) throws ClientProtocolException, IOException{
        RequestRentalLockerItemData rentalLockerTask = new RequestRentalLockerItemData(id, userCredentials, responder);
        rentalLockerTask.execute();
    }

    private class RequestRentalLockerItemList extends StorefrontResponseAsyncTask<RentalLockerItem[]> {

        private Map<String, String> mUserCredentials;

        private RequestRentalLockerItemList(Map<String, String> userCredentials, ResultsResponder<RentalLockerItem[]> responder) {
            super(responder);
            mUserCredentials = userCredentials;
        }

        @Override
        protected RentalLockerItem[] doBackgroundRequest(Void... params) throws Exception {
            return m_chargeClient.requestRentalLockerItemList(mUserCredentials);
        }
    }

    private class RequestRentalLockerItemData extends StorefrontResponseAsyncTask<RentalLockerItem> {

        /**
         * Set once in the constructor and read later on the background thread.
         */
        private String mID;
        private Map<String, String> mUserCredentials;

        private RequestRentalLockerItemData(String id, Map<String, String> userCredentials, ResultsResponder<RentalLockerItem> responder) {
            super(responder);
            mID = id;
            mUserCredentials = userCredentials;
        }

        @Override
        protected RentalLockerItem doBackgroundRequest(Void... params) throws Exception {
            return m_chargeClient.requestRentalLockerItemData(mID, mUserCredentials);
        }
    }
}
