/*
 * Associates a numeric id and a type (DEFAULT, CALLER or GROUP) with a PlayRuleList. The
 * constructors set the id and rules in different combinations, but every one of them leaves type
 * null until setType is called. equals and hashCode cover id, rule list and type together.
 */
package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;

/**
 * CallingParty
 */
public class CallingParty implements Serializable {
	private static final long serialVersionUID = 2388800575705101986L;

	public enum CallingPartyType {
        DEFAULT, CALLER, GROUP
    }

    /**
     * Package-private, like playrules, so classes in this package can read and assign it directly
     * without the accessors.
     */
    long id;

    PlayRuleList playrules;

    protected CallingPartyType type;

    public CallingParty() {
    }

    public CallingParty(long id, PlayRuleList playrules) {
        this.playrules = playrules;
        this.id = id;
    }

    /**
     * Shares the other party's PlayRuleList reference instead of copying it, so a change made to
     * the rules through one party shows up in the other.
     */
    public CallingParty(CallingParty c) {
        this.playrules = c.playrules;
        id = c.id;
    }

    public CallingParty(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long callerId) {
        this.id = callerId;
    }

    public CallingPartyType getType() {
        return type;
    }

    public void setType(CallingPartyType type) {
        this.type = type;
    }

    public PlayRuleList getPlayrules() {
        return playrules;
    }

    public void setPlayrules(PlayRuleList playrules) {
        this.playrules = playrules;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by XORing its high and low halves; for example, id 1
        // contributes 1.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((playrules == null) ? 0 : playrules.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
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

        if (getClass() != obj.getClass()) {
            return false;
        }

        CallingParty other = (CallingParty) obj;
        if (id != other.id) {
            return false;
        }

        if (playrules == null) {
            if (other.playrules != null) {
                return false;
            }
        } else if (!playrules.equals(other.playrules)) {
            return false;
        }

        // Enum constants are singletons, so a reference comparison is enough and also covers null.
        return type == other.type;
    }
}
