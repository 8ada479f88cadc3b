package com.zaltadex.store.storefront.client.support.codec;

/**
 * An exception thrown by the decoder when a problem is detected.
 *
 */
public class BackupDecoderException extends Exception {

    /**
     * Default Constructor.
     */
    public BackupDecoderException() { super(); }

    /**
     * Constructor specifying a message.
     *
     * @param message The message to include in the exception.
     */
    public BackupDecoderException(String message) { super(message); }

    /**
     * Constructor specifying a message and an inner exception.
     *
     * @param message The message to include in the exception.
     * @param cause The inner exception to include in this exception.
     */
    public BackupDecoderException(String message, Throwable cause) { super(message, cause); }

    /**
     * Constructor specifying an inner exception.
     *
     * @param cause The inner exception to include in this exception.
     */
    public BackupDecoderException(Throwable cause) { super(cause); }

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

}
