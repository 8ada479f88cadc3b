package com.zaltadex.cds.data;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;

/**
 * An object representing a rental request. 
 * Has an initial state of {@link FeeState#NO_FEE} unless another state is given.
 */
public class RentalRecord {

    /**
     * The rented item is fixed, while the fee state can be changed through the setter.
     */
    private final ContentDTO mRentedItem;
    private FeeState mFeeState;

    /**
     * Constructor, default.
     * 
     * @param rentedItem the item in this rental.
     */
    public RentalRecord(ContentDTO rentedItem) {
        // Without an explicit state, a rental starts as NO_FEE.
        this(rentedItem, FeeState.NO_FEE);
    }

    /**
     * Constructor.
     * 
     * @param contentDto the rented media item.
     * @param feeState the current state of the relevant fee.
     */
    public RentalRecord(ContentDTO contentDto, FeeState feeState) {
        mRentedItem = contentDto;
        mFeeState = feeState;
    }

    /**
     * Method for obtaining the rented item.
     * 
     * @return the rented item.
     */
    public ContentDTO getRentedItem() {
        return mRentedItem;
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
