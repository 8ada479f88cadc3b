/*
 * Pairs a store id with a numeric discount value, both zero until set.
 */
package com.zaltadex.catalog.client2.dto.bundle;

public class BundleDiscountDTO {

    private long storeId;
    private double value;
    
    public long getStoreId() {
        return storeId;
    }
    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }
    public double getValue() {
        return value;
    }
    public void setValue(double value) {
        this.value = value;
    }
}
