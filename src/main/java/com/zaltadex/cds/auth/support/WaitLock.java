package com.zaltadex.cds.auth.support;

/**
 * A convenience class to handle the logic of a wait lock.
 */
public class WaitLock {
    private boolean isWait = true;

    /**
     * The loop guards against spurious wakeups. Once cleared, await returns immediately until
     * setWait is called.
     */
    public synchronized void await() throws InterruptedException {
        while (isWait) {
            wait();
        }
    }

    public synchronized void clearWait() {
        isWait = false;
        notifyAll();
    }

    public synchronized void setWait() {
        isWait = true;
    }

}
