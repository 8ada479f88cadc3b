/*
 * Mirrors the fields of Purchase, with the same purchase identifier and item, but holds a list of
 * download details instead of a single one and adds purchase details. Fields are set and read
 * independently with no checks, and since equals and hashCode are not overridden, instances
 * compare by identity.
 */
package com.zaltadex.store.storefront.dto.purchase;

import com.zaltadex.store.storefront.dto.user.PurchaseDetails;

import java.io.Serializable;
import java.util.List;

public class PurchaseEx implements Serializable {
	private static final long serialVersionUID = -2776970884693677953L;

	private String purchaseId;

    /**
     * Holds a list where Purchase holds a single DownloadDetails, and it stays null until it is
     * set.
     */
    private List<DownloadDetails> downloadDetails;

    private PurchaseDetails purchaseDetails;

    private Item item;

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String id) {
        purchaseId = id;
    }

    public List<DownloadDetails> getDownloadDetails() {
        return downloadDetails;
    }

    public void setDownloadDetails(List<DownloadDetails> downloadDetails) {
        this.downloadDetails = downloadDetails;
    }

    public PurchaseDetails getPurchaseDetails() {
        return purchaseDetails;
    }

    public void setPurchaseDetails(PurchaseDetails purchaseDetails) {
        this.purchaseDetails = purchaseDetails;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
