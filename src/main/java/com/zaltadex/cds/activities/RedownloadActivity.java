/*
 * Fetches the user's purchase history off the UI thread, keeps only track or ringtone purchases
 * that still have downloads remaining, and lists them so a tapped row can be downloaded again.
 * init starts FetchRedownloadsTask, whose background step calls getPurchaseHistory. That method
 * reads the user's credentials and sends a non-blocking history request. The responder callbacks
 * fill mPurchases and update the views. If reading credentials or setting up the request throws,
 * mPurchases becomes empty and onPostExecute shows the no-data text. mPurchases is shared by the
 * callbacks, the task and onItemClick, which reads it by row position.
 */
package com.zaltadex.cds.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.purchase.PurchaseHistoryAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.RedownloadAdapter;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.data.PurchaseRecord;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.purchase.DownloadDetails;
import com.zaltadex.store.storefront.dto.purchase.Item;
import com.zaltadex.store.storefront.dto.purchase.Purchase;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class RedownloadActivity extends AbstractActivity implements AdapterView.OnItemClickListener, AbstractActivity.RequiresStore {
	private static final String sTag = LogHelper.getLogTag(RedownloadActivity.class);
    /**
     * The filtered purchases backing the list. This stays null until a response or a setup failure
     * sets it, and list row positions index directly into it.
     */
    private Purchase[] mPurchases;
    private TextView mNoRedownloadsText;
    private ProgressBar mProgressBar;
    private ListView mListView1;

    /* (non-Javadoc)
     * @see com.zaltadex.cds.activities.AbstractActivity#getLayout()
     */
    @Override
    protected Integer getLayout() {
        return R.layout.redownload;
    }
    
    /* (non-Javadoc)
     * @see com.zaltadex.cds.activities.AbstractActivity#setUpViews()
     */
    @Override
    public void setUpViews() {
        super.setUpViews();
        // Setup spinner
        this.mProgressBar = (ProgressBar) findViewById(R.id.list_progress);
        
        // Setup Listview adapter
        this.mListView1 = (ListView) findViewById(R.id.listView1);
        mListView1.setOnItemClickListener(this);
        mNoRedownloadsText = (TextView) findViewById(R.id.no_data);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The index matches mPurchases because setRedownloadData builds the adapter from this same
        // array.
        Purchase p = mPurchases[index];
        PurchaseRecord pr = createPurchaseRecord(p);
        // The record is stamped with the current time and uses the fixed encoding ID chosen in
        // createPurchaseRecord.
        DownloadRecord download = new DownloadRecord(System.currentTimeMillis(), pr, pr.getEncodingID());
        // Mark it as a redownload
        download.setRedownload(true);
        
        initiateDownload(download);
    }
    
    /**
     * Runs getPurchaseHistory on a background thread; it returns no result, so onPostExecute works
     * only from the mPurchases field.
     */
    private class FetchRedownloadsTask extends AsyncTask<String, String, Void> {
        @Override
        protected Void doInBackground(String... task) {
            getPurchaseHistory();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... status) {
            
        }

        @Override
        protected void onPostExecute(Void v) {
            // mPurchases is already set here only when no request could be sent. The no-data text
            // then takes the spinner's place.
            if (mPurchases != null) {
                setRedownloadData();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.zaltadex.cds.activities.AbstractActivity#init()
     */
    @Override
	public void init() {
        // Starts the fetch; the views are filled later, either by the responder or by
        // onPostExecute.
        new FetchRedownloadsTask().execute("");
	}
    
    private void getPurchaseHistory() {
        try {
            // Any of the security, protocol, IO or authentication exceptions caught below skips
            // the request entirely and leaves mPurchases empty.
            Map<String, String> userCreds = this.mApplication.getAuthenticationStrategy().getUserCredentials(this);
            PurchaseHistoryAction action = new PurchaseHistoryAction(
                    Configuration.getStorefrontConfig(),
                    Configuration.getHttpClient() );

            // Returns without waiting; results arrive only through the responder below.
            action.purchaseHistoryNonBlocking(userCreds, new ResultsResponder<Purchase[]>() {

                @Override
                public void onSuccess(Purchase[] response) {
                    // A null response sets nothing and leaves the views as they are.
                    if (response != null) {
                        // Example: a track with 2 downloads remaining, a ringtone with 0 remaining
                        // and an item of another type leave one entry, while the log still reports
                        // the unfiltered count of 3.
                        RedownloadActivity.this.mPurchases = filterAvailableRedownloads(response);
                        Log.d(sTag, "Got Purchase History, number of purchases: " + response.length);
                        setRedownloadData();
                    }
                }

                @Override
                public void onFailure(EnhancedHttpResponseException response) {
                    Log.d(sTag, "Failure getting Purchase History: " + response.getMessage());
                    // HTTP failures are treated like an empty history, so the no-data text
                    // replaces the spinner.
                    mPurchases = new Purchase[0];
                    setRedownloadData();
                }

                @Override
                public void onException(Exception e) {
                    Log.e(sTag, "Exception getting Purchase History: " + e.getMessage());
                    mPurchases = new Purchase[0];
                    setRedownloadData();
                }});

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mPurchases = new Purchase[0];
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            mPurchases = new Purchase[0];
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            mPurchases = new Purchase[0];
        } catch (IOException e) {
            e.printStackTrace();
            mPurchases = new Purchase[0];
        } catch (UserCancelledException e) {
            e.printStackTrace();
            mPurchases = new Purchase[0];
        } catch (AuthenticationException e) {
            e.printStackTrace();
            mPurchases = new Purchase[0];
        } catch (UserCredentialException e) {
            e.printStackTrace();
            mPurchases = new Purchase[0];
        }
        
    }
    
    /**
     * Requires mPurchases to be non-null. It is set by the responder callbacks above, or emptied
     * when no request could be sent.
     */
    private void setRedownloadData() {
        if(this.mProgressBar!=null) {
            this.mProgressBar.setVisibility(View.GONE);
        }
        // With entries, a fresh adapter is set over the array; otherwise the no-data text is shown
        // and the list is hidden.
        if (this.mPurchases.length > 0) {
            RedownloadAdapter adapter = new RedownloadAdapter(this, R.layout.redownload_row, this.mPurchases);
            mListView1.setAdapter(adapter);
        } else {
            this.mNoRedownloadsText.setVisibility(View.VISIBLE);
            this.mListView1.setVisibility(View.GONE);
        }
    }
    
    /**
     * Keeps purchases in their input order and returns an array, which is empty when nothing
     * qualifies.
     */
    private Purchase[] filterAvailableRedownloads(Purchase[] purchases) {
        List<Purchase> redownloadList = new ArrayList<Purchase>();
        for (Purchase purchase : purchases) {
            DownloadDetails dd = purchase.getDownloadDetails();
            Item i = purchase.getItem();
            // Only use track or ringtone items and items with non-expired downloads
            if ((i.getType() == Item.ItemType.TRACK || i.getType() == Item.ItemType.RINGTONE) 
                    && dd != null && dd.getRemaining() > 0) {
                redownloadList.add(purchase);
            }
        }
        return redownloadList.toArray(new Purchase[0]);
    }
    
    /**
     * Copies the purchased item's catalog fields into a TrackDTO, converting the artist ID to Long
     * and the volume number to a String, and wraps it with the purchase ID under NO_FEE.
     */
    private PurchaseRecord createPurchaseRecord(Purchase p) {
        Item i = p.getItem();
        TrackDTO dto = new TrackDTO();
        dto.setAlbumID(i.getAlbumId());
        dto.setPrimaryArtistID(Long.valueOf(i.getPrimaryArtistId()));
        dto.setPrimaryArtistName(i.getPrimaryArtistName());
        dto.setCaption(i.getCaption());
        dto.setTrackName(i.getTrackName());
        dto.setTrackNumber(i.getTrackNumber());
        dto.setID(i.getId());
        dto.setVolumeNumber(String.valueOf(i.getVolumeNumber()));
        
        // Every redownload is requested with this one fixed encoding ID.
        String encodingID = "9";
        PurchaseRecord pr = new PurchaseRecord(dto, p.getPurchaseId(), encodingID, FeeState.NO_FEE);
        return pr;
    }
}
