package com.zaltadex.cds.data;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;

/**
 * A wrapper class for storing all necessary DTOs relevant to a content download request.
 */
public class PurchaseRecord {

    /**
     * Item and encoding ID are fixed at construction. Transaction ID and fee state can change
     * afterwards.
     */
    private final ContentDTO mPurchasedItem;
    private FeeState mFeeState;
    private String mTransactionID;
    /**
     * The encoding ID identifies the file version, so a different file needs a new record.
     */
    private final String mEncodingID;

    /**
     * Constructor
     * 
     * @param requestedItem the requested content info.
     * @param transactionID ID allocated to the underlying transaction for the request.
     * @param encodingID the unique signature for the current 'version' of the file to be dowloaded. Similar in purpose to an ETag.
     * @param feeState state of fee associated with request.
     */
    public PurchaseRecord(ContentDTO requestedItem, String transactionID, String encodingID, FeeState feeState) {
        mPurchasedItem = requestedItem;
        mTransactionID = transactionID;
        mEncodingID = encodingID;
        mFeeState = feeState;
    }

    /**
     * Method for extracting purchased content item.
     * 
     * @return the purchased item.
     */
    public ContentDTO getPurchasedItem() {
        return mPurchasedItem;
    }

    /**
     * Method to provide access to transaction id allocated by server.
     * 
     * @return the transaction id.
     */
    public String getTransactionID() {
        return mTransactionID;
    }

    /**
     * The transaction ID is mutable, unlike the item and encoding ID, so it can be set or replaced
     * after the record exists.
     */
    public void setTransactionID(String id) {
        mTransactionID = id;
    }

    /**
     * Method for extracting the file encoding reference for the request.
     * 
     * @return the encoding reference of the requested content item.
     */
    public String getEncodingID() {
        return mEncodingID;
    }

    /**
     * Accessor method for fee state information.
     * 
     * @return the system's understanding of the state of the encompassing fee transaction for this transaction.
     */
    public FeeState getFeeState() {
        return mFeeState;
    }

    /**
     * Mutator method for fee state information.
     * 
     * @param feeState the state to set the understanding of the encompassing fee transaction for this transaction as.
     */
    public void setFeeState(FeeState feeState) {
        mFeeState = feeState;
    }
}
