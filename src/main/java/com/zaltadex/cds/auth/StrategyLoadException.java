package com.zaltadex.cds.auth;

/**
 * Exception thrown when a strategy cannot be loaded.
 */
public class StrategyLoadException extends Exception {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a StrategyLoadException with no detail message.
     */
    public StrategyLoadException() {
    }

    /**
     * Constructs a StrategyLoadException with a specified detail message.
     *
     * @param message    The associating detail message.
     */
    public StrategyLoadException(String message) {
        super(message);
    }

    /**
     * Constructs a StrategyLoadException with a specified throwable detail message.
     *
     * @param e    The associating throwable detail object.
     */
    public StrategyLoadException(Throwable e) {
        // Following Throwable(Throwable), the detail message becomes the cause's toString(), or
        // null when the cause is null.
        super(e);
    }

    /**
     * Constructs a StrategyLoadException with a specified detail message and throwable detail message.
     *
     * @param message    The associating detail message.
     * @param e    The associating throwable detail object.
     */
    public StrategyLoadException(String message, Throwable e) {
        // Keeps the given message and stores e as the cause, so the original failure's stack trace
        // is preserved.
        super(message, e);
    }

}
