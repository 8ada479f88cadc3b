/*
 * Checked exception for a failed memory card write; getError() returns its message, or a fixed
 * default text when none is given.
 */
package com.zaltadex.cds.exception;

public class MemoryCardWriteException extends Exception {

    String memoryCardWriteErrorMsg;

    public MemoryCardWriteException() {
        super();
        this.memoryCardWriteErrorMsg = "Memory card error write error";
    }

    public MemoryCardWriteException(String errorMsg) {
        super(errorMsg);
        this.memoryCardWriteErrorMsg = errorMsg;
    }

    public String getError() {
        return memoryCardWriteErrorMsg;
    }

}
