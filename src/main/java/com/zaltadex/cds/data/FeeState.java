package com.zaltadex.cds.data;

/**
 * Indicates state of fee for downloads.
 */
public enum FeeState {
	/**
	 * Stored by name, so renaming a constant makes saved rows load with a null fee state.
	 */
	PAID,
	UNPAID,
	/**
	 * Not certain if fee paid/unpaid, the item just has no associated fee.
	 */
	NO_FEE
}
