package com.zaltadex.store.storefront.client.support.codec;

/**
 * An exception thrown by the encoder when a problem is detected.
 *
 */
public class BackupEncoderException extends Exception {

    /**
     * Default Constructor.
     */
    public BackupEncoderException() { super(); }

    /**
     * Constructor specifying a message.
     *
     * @param message The message to include in the exception.
     */
    public BackupEncoderException(String message) { super(message); }

    /**
     * Constructor specifying a message and an inner exception.
     *
     * @param message The message to include in the exception.
     * @param cause The inner exception to include in this exception.
     */
    public BackupEncoderException(String message, Throwable cause) { super(message, cause); }

    /**
     * Constructor specifying an inner exception.
     *
     * @param cause The inner exception to include in this exception.
     */
    public BackupEncoderException(Throwable cause) { super(cause); }

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

}
