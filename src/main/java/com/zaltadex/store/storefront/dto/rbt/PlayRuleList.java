/*
 * Wraps a list of play rules together with a count. The list constructor sets count to the list's
 * size, but setPlayrules and setCount each change only their own field, so setPlayrules leaves
 * count untouched. equals and hashCode use both fields.
 */
package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;
import java.util.List;

public class PlayRuleList implements Serializable {
	private static final long serialVersionUID = -2773156097134800813L;

	private int count;

    private List<PlayRule> playrules;

    public PlayRuleList() {
    }
    
    /**
     * Requires a non-null list because size() is called on it; for example, a list of three rules
     * gives count 3.
     */
    public PlayRuleList(List<PlayRule> playRules) {
        this.playrules = playRules;
        this.count = this.playrules.size();
    }
    
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<PlayRule> getPlayrules() {
        return playrules;
    }

    public void setPlayrules(List<PlayRule> playrules) {
        this.playrules = playrules;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Count is mixed in first, so two lists holding equal rules but different counts hash and
        // compare differently.
        result = prime * result + count;
        result = prime * result + ((playrules == null) ? 0 : playrules.hashCode());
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

        PlayRuleList other = (PlayRuleList) obj;
        if (count != other.count) {
            return false;
        }

        if (playrules == null) {
            if (other.playrules != null) {
                return false;
            }
        } else if (!playrules.equals(other.playrules)) {
            return false;
        }

        return true;
    }

}
