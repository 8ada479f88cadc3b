/*
 * Checked exception for a record ID that isn't known, offering each standard Exception constructor
 * and passing its arguments straight to the superclass.
 */
package com.zaltadex.cds.exception;

public class UnknownRecordIDException extends Exception {

	private static final long serialVersionUID = 5761237642098667429L;

	public UnknownRecordIDException() {
		super();
	}

	public UnknownRecordIDException(String detailMessage) {
		super(detailMessage);
	}

	public UnknownRecordIDException(Throwable throwable) {
		super(throwable);
	}

	public UnknownRecordIDException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
