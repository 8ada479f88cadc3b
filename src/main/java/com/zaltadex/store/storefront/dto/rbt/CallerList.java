package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;
import java.util.List;

/**
 * A page of callers. count is stored apart from the list and can differ from callers.size() once
 * the setters are used.
 */
public class CallerList implements Serializable {
	private static final long serialVersionUID = 7012583080453650192L;

	private Pager pager;

    // Total number of Callers
    private int count = 0;
    private List<Caller> callers = null;

    /**
     * @return the total number of Callers
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the Callers
     */
    public List<Caller> getCallers() {
        return callers;
    }
    
    /**
     * @param Callers the Callers to set
     */
    public void setCallers(List<Caller> Callers) {
        this.callers = Callers;
    }

    /**
     * @return the pager
     */
    public Pager getPager() {
        return pager;
    }
	
    /**
     * @param pager the pager to set
     */
    public void setPager(Pager pager) {
        this.pager = pager;
    }
    /**
     * @param count the total number of Callers to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Sets the same defaults as the field initializers.
     */
    public CallerList() {
        this.count = 0;
        this.callers = null;
    }
    
    /**
     * count is taken from the list size at construction. A null list throws NullPointerException,
     * and later changes to the list leave count unchanged.
     */
    public CallerList(List<Caller> Callers) {
        this.callers = Callers;
        this.count = this.callers.size();
    }
}
