package com.zaltadex.catalog.client.cached;

/**
 * Tracks one URL request while a thread fetches its response, so other code can tell whether the
 * current thread is the one resolving it.
 */
public class RequestBeingResolved {

    /**
     * Thread that resolve this request. Frequently this thread will be the same thread that has built this object, 
     * 
     */
    private Thread resolverThread;

    private final String url;

    private String result;

    private RuntimeException occuredException;
    
    /**
     * True right after response to request is set, false by default.
     * 
     */
    private boolean processed;

    public RequestBeingResolved(String url) {
        this.url = url;
        // The constructing thread is the resolver until another thread calls becomeResolver.
        resolverThread = Thread.currentThread();
    }


    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
        // Marks the request processed even when the result is null, so completion must be checked
        // with isProcessed, not by a non-null result.
        processed = true;
    }
    
    public void setOccuredException(RuntimeException occuredException) {
        this.occuredException = occuredException;
        // Also marks it processed while keeping any earlier result, so check for an exception
        // before reading the result.
        processed = true;
    }

    public RuntimeException getOccuredException() {
        return occuredException;
    }
    
    public Thread getResolverThread() {
        return resolverThread;
    }

    public boolean isBeingResolvedByThisThread() {
        // Compares thread identity, not thread names.
        return getResolverThread() == Thread.currentThread();
    }
    
    public void becomeResolver() {
        resolverThread = Thread.currentThread();
    }

    public String getUrl() {
        return url;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
    
    
}
