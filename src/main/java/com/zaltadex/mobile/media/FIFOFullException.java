package com.zaltadex.mobile.media;

import java.io.IOException;

/**
 * This exception signals that a FIFO cannot accept more data.
 * It is really just an IOException with an error message
 * that is more descriptive and specific.
 */
public class FIFOFullException extends IOException {
    public FIFOFullException (String s) {
        // A null message is replaced by an empty string, so getMessage never returns null here.
        super (s != null ? s : "");
    }
}
