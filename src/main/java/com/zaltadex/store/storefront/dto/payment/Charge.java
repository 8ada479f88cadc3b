/*
 * Holds one charge identifier and gives it value semantics: two Charge objects are equal exactly
 * when their identifiers are equal, two null identifiers count as equal, and hashCode is built
 * from the same field so that equal charges hash alike.
 */
package com.zaltadex.store.storefront.dto.payment;

import java.io.Serializable;

public class Charge implements Serializable {
	private static final long serialVersionUID = 5249157726950249641L;

	private String chargeId;

    public String getChargeID() {
        return chargeId;
    }

    public void setChargeID(String purchaseID) {
        this.chargeId = purchaseID;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((chargeId == null) ? 0 : chargeId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // The exact class check means an instance of a subclass is never equal to a plain Charge,
        // even when the identifiers match.
        if (getClass() != obj.getClass()) {
            return false;
        }

        Charge other = (Charge) obj;
        if (chargeId == null) {
            if (other.chargeId != null) {
                return false;
            }
        } else if (!chargeId.equals(other.chargeId)) {
            return false;
        }

        return true;
    }
}
