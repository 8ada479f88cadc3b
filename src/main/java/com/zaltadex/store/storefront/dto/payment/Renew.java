/*
 * Records the result of a renewal: an identifier, the new expiration date and a credit summary.
 * The identifier has two accessor pairs, getRenewalId/setRenewalId (deprecated) and
 * getRenewalID/setRenewalID, and both read and write the same field, so each spelling sees what
 * the other wrote. equals and hashCode cover all three fields, which gives Renew value semantics.
 */
package com.zaltadex.store.storefront.dto.payment;

import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;

import java.io.Serializable;
import java.util.Date;

public class Renew implements Serializable {
	private static final long serialVersionUID = -112534004338308694L;

	private String renewalId;

    private Date newExpirationDate;

    private CreditSummaryRecord credit;

    @Deprecated
    public String getRenewalId() {
        return renewalId;
    }

    @Deprecated
    public void setRenewalId(String renewalId) {
        this.renewalId = renewalId;
    }

    public String getRenewalID() {
        return renewalId;
    }

    public void setRenewalID(String renewalID) {
        this.renewalId = renewalID;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it also changes this
     * renewal, along with its equality and hash code.
     */
    public Date getNewExpirationDate() {
        return newExpirationDate;
    }

    public void setNewExpirationDate(Date newExpirationDate) {
        this.newExpirationDate = newExpirationDate;
    }

    public CreditSummaryRecord getCredit() {
        return credit;
    }

    public void setCredit(CreditSummaryRecord credit) {
        this.credit = credit;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((credit == null) ? 0 : credit.hashCode());
        // Date.hashCode and Date.equals are based on the millisecond value, so two dates that
        // differ only in milliseconds make the renewals unequal.
        result = prime * result + ((newExpirationDate == null) ? 0 : newExpirationDate.hashCode());
        result = prime * result + ((renewalId == null) ? 0 : renewalId.hashCode());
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

        // The exact class comparison means a subclass instance is never equal to a Renew, even
        // when all three fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }

        Renew other = (Renew) obj;

        if (credit == null) {
            if (other.credit != null) {
                return false;
            }
        } else if (!credit.equals(other.credit)) {
            return false;
        }

        if (newExpirationDate == null) {
            if (other.newExpirationDate != null) {
                return false;
            }
        } else if (!newExpirationDate.equals(other.newExpirationDate)) {
            return false;
        }

        if (renewalId == null) {
            if (other.renewalId != null) {
                return false;
            }
        } else if (!renewalId.equals(other.renewalId)) {
            return false;
        }

        return true;
    }
}
