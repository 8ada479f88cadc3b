/*
 * Groups a purchase identifier with one set of download details and the purchased item, exposed
 * through plain getters and setters with no validation. Because equals is not overridden, two
 * instances compare by reference.
 */
package com.zaltadex.store.storefront.dto.purchase;

import java.io.Serializable;

public class Purchase implements Serializable {
	private static final long serialVersionUID = -2776970884693677953L;

	private String purchaseId;

    private DownloadDetails downloadDetails;

    private Item item;

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String id) {
        purchaseId = id;
    }

    public DownloadDetails getDownloadDetails() {
        return downloadDetails;
    }

    public void setDownloadDetails(DownloadDetails downloadDetails) {
        this.downloadDetails = downloadDetails;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
