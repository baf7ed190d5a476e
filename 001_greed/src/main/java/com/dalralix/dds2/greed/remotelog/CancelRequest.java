package com.dalralix.dds2.greed.remotelog;

/**
 * A cancel flag that several workers share.
 */
public class CancelRequest {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
