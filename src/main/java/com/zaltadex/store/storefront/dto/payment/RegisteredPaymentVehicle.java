/*
 * Carries three card-related strings for a registered payment card (a transaction, a card id and a
 * card number) and defines equality over all three. equals compares each field through a
 * null-tolerant helper, and hashCode combines the same fields with the multiplier 31, so two
 * vehicles with identical fields are equal and hash alike.
 */
package com.zaltadex.store.storefront.dto.payment;

import java.io.Serializable;

/**
 * RegisteredPaymentVehicle
 */
public class RegisteredPaymentVehicle implements Serializable {
	private static final long serialVersionUID = -1153698997343227584L;

	private String cardTransaction;

    private String cardId;

    private String cardNumber;

    public String getCardTransaction() {
        return cardTransaction;
    }

    public void setCardTransaction(String cardTransaction) {
        this.cardTransaction = cardTransaction;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RegisteredPaymentVehicle)) {
            return false;
        }

        RegisteredPaymentVehicle other = (RegisteredPaymentVehicle) obj;
        if (!equals(cardTransaction, other.cardTransaction)) {
            return false;
        }
        if (!equals(cardId, other.cardId)) {
            return false;
        }
        if (!equals(cardNumber, other.cardNumber)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true for the same reference, which includes both being null; otherwise both must be
     * non-null and String-equal.
     */
    private boolean equals(String a, String b) {
        return (a == b) || (a != null && b != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        // The hash starts from the first field's hash rather than from 1, so when every field is
        // null the result is 31*(31*0+0)+0 = 0.
        int result = cardTransaction != null ? cardTransaction.hashCode() : 0;
        result = 31 * result + (cardId != null ? cardId.hashCode() : 0);
        result = 31 * result + (cardNumber != null ? cardNumber.hashCode() : 0);
        return result;
    }
}
