/*
 * Describes one payment resource as a type string, a top-up Money amount and a registered card,
 * and each setter fills its field independently. equals and hashCode both cover all three fields,
 * and the comparison goes through private null-aware helpers, so an instance can serve as a list
 * element or map key while its fields stay unchanged.
 */
package com.zaltadex.store.storefront.dto.payment;

import com.zaltadex.store.storefront.dto.Money;

import java.io.Serializable;

/**
 * PaymentResource
 */
public class PaymentResource implements Serializable {
	private static final long serialVersionUID = 5572463123556884575L;

	public enum Type {
        CARD("card");

        private final String mText;

        private Type(String text) {
            mText = text;
        }

        /**
         * Compares the stored text with a plain string so callers can test the String type field;
         * for example Type.CARD.equals("card") is true. This is an overload and does not replace
         * Object.equals.
         */
        public boolean equals(String text) {
            return mText.equals(text);
        }
    }

    private String type;

    private Money topUp;

    private RegisteredPaymentVehicle rpv;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Money getTopUp() {
        return topUp;
    }

    public void setTopUp(Money topUp) {
        this.topUp = topUp;
    }

    public RegisteredPaymentVehicle getRpv() {
        return rpv;
    }

    public void setRpv(RegisteredPaymentVehicle rpv) {
        this.rpv = rpv;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Using instanceof rather than an exact class check lets a subclass instance compare equal
        // when its fields match.
        if (!(obj instanceof PaymentResource)) {
            return false;
        }

        PaymentResource other = (PaymentResource) obj;
        if (!equals(type, other.type)) {
            return false;
        }
        if (!equals(topUp, other.topUp)) {
            return false;
        }
        if (!equals(rpv, other.rpv)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (topUp != null ? topUp.hashCode() : 0);
        result = 31 * result + (rpv != null ? rpv.hashCode() : 0);
        return result;
    }

    /**
     * Two nulls count as equal and a null against a non-null as unequal; only when both are
     * present does it delegate to String.equals.
     */
    private boolean equals(String a, String b) {
        return (a == b) || (a != null && b != null && a.equals(b));
    }

    private boolean equals(Money a, Money b) {
        return (a == b) || (a != null && b != null && a.equals(b));
    }

    private boolean equals(RegisteredPaymentVehicle a, RegisteredPaymentVehicle b) {
        return (a == b) || (a != null && b != null && a.equals(b));
    }
}
