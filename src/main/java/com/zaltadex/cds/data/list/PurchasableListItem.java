/*
 * Joins content access with button text and state, adding no methods itself.
 */
package com.zaltadex.cds.data.list;

public interface PurchasableListItem extends ContentContainingListItem, StateButtonListItem{ }
