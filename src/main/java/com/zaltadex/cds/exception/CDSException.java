package com.zaltadex.cds.exception;

/**
 * A generic exception thrown when the CDS server returns an error in a request.
 *
 *
 */
public class CDSException extends Exception {

    /**
     * The server's error text, or "unknown" when the exception is built without one.
     */
    String cdsError;

    public CDSException() {
        super();
        this.cdsError = "unknown";
    }

    public CDSException(String error) {
        super(error);
        this.cdsError = error;
    }

    public String getError() {
        return cdsError;
    }

}
