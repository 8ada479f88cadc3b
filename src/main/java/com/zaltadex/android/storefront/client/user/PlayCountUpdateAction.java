/*
 * Sends a play-count update for one recording to the server through a PlayCountClient. The call
 * either blocks on the caller's thread or runs in an AsyncTask that reports to a ResultsResponder.
 * Both paths call the same client method with the same three arguments; the task only holds them
 * until its background step runs.
 */
package com.zaltadex.android.storefront.client.user;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.user.PlayCountClient;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

public class PlayCountUpdateAction {

    private final PlayCountClient m_playCountClient;

    public PlayCountUpdateAction(Config config, HttpClient httpClient){
        m_playCountClient = new PlayCountClient(config, httpClient);
    }

    /**
     * Updates the play count on the Server.
     * @param count count of the clipcode
     * @param mediaID clipcode of the recording that its playcount is updating
     * @return true if successful
     */
    public boolean requestPlayCountUpdate(long count, String mediaID, Map<String,String> userCredentials) throws ClientProtocolException, IOException {
        return m_playCountClient.requestPlayCountUpdate(count, mediaID, userCredentials);
    }

    /**
     * Returns before the request runs; the client's Boolean result goes to onSuccess. Thrown
     * exceptions go to onFailure or onException rather than out of this method, despite its throws
     * clause.
     */
    public void requestPlayCountUpdateNonBlocking(long count, String mediaID, Map<String,String> userCredentials, final ResultsResponder<Boolean> responder) throws ClientProtocolException, IOException {
        RequestPlayCountUpdateTask playcountUpdateTask = new RequestPlayCountUpdateTask(mediaID, count, userCredentials, responder);
        playcountUpdateTask.execute();
    }

    private class RequestPlayCountUpdateTask extends StorefrontResponseAsyncTask<Boolean> {

        private final long count;
        private final String mediaID;
        private final Map<String, String> userCredentials;

        /**
         * Takes mediaID before count, the reverse of the public methods; because the two types
         * differ, a call with them swapped would not compile.
         */
        private RequestPlayCountUpdateTask(String mediaID, long count, Map<String, String> userCredentials, ResultsResponder<Boolean> responder) {
            super(responder);
            this.mediaID = mediaID;
            this.userCredentials = userCredentials;
            this.count = count;
        }

        @Override
        protected Boolean doBackgroundRequest(Void... params) throws Exception {
            return m_playCountClient.requestPlayCountUpdate(count, mediaID, userCredentials);
        }
    }
}
