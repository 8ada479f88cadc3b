/*
 * Checked exception signalling a failed encryption step.
 */
package com.zaltadex.cds.exception;

public class EncryptionFailedException extends Exception {

    private static final long serialVersionUID = 1287240182467516502L;

    private EncryptionFailedException() {
        super();
    }

    /**
     * The only public constructor, so code outside the class must give both a message and the
     * underlying cause.
     */
    public EncryptionFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    private EncryptionFailedException(String detailMessage) {
        super(detailMessage);
    }

    private EncryptionFailedException(Throwable throwable) {
        super(throwable);
    }
}
