/*
 * Wraps a list of per-store discounts, which stays null until set.
 */
package com.zaltadex.catalog.client2.dto.bundle;

import java.util.List;

public class BundleDiscountsDTO {

    private List<BundleDiscountDTO> discounts;
    
    public List<BundleDiscountDTO> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<BundleDiscountDTO> discounts) {
        this.discounts = discounts;
    }
}
