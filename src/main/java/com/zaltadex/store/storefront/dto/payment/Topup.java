/*
 * Pairs an account balance with the list of payment resources that can top it up.
 * hasRegisteredPaymentVehicle reports whether that list holds at least one entry, and equals and
 * hashCode compare the balance and the list together.
 */
package com.zaltadex.store.storefront.dto.payment;

import com.zaltadex.store.storefront.dto.Money;

import java.io.Serializable;
import java.util.List;

public class Topup implements Serializable {
	private static final long serialVersionUID = -2227015638015082421L;

	private Money balance;

    private List<PaymentResource> resources;

    public Money getAccountBalance() {
        return balance;
    }

    public void setAccountBalance(Money balance) {
        this.balance = balance;
    }

    public List<PaymentResource> getPaymentResources() {
        return resources;
    }

    public void setPaymentResources(List<PaymentResource> resources) {
        this.resources = resources;
    }

    /**
     * Returns false for a null list and for an empty one, so callers need no separate null check
     * before asking.
     */
    public boolean hasRegisteredPaymentVehicle() {
        return resources != null && resources.size() > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Topup)) {
            return false;
        }

        Topup other = (Topup) obj;
        if (!equals(balance, other.balance)) {
            return false;
        }
        // List equality goes element by element in order and therefore relies on
        // PaymentResource.equals; the same resources in a different order compare unequal.
        if (!equals(resources, other.resources)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = balance == null ? 0 : balance.hashCode();
        result = 31 * result + (resources == null ? 0 : resources.hashCode());
        return result;
    }

    private boolean equals(Money a, Money b) {
        return (a == b) || (a != null && b != null && a.equals(b));
    }

    private boolean equals(List<PaymentResource> a, List<PaymentResource> b) {
        return (a == b) || (a != null && b != null && a.equals(b));
    }
}
