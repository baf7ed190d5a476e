package com.dalralix.dds2.greed.remotelog;

/**
 * Makes the messages filter forget old hashes once a minute, until cancelled.
 */
public class DBLogMessagesHashCleanerThread extends Thread {

    private static final long PERIOD_MILLIS = 60_000L;

    private final LogMessagesFilter filter;
    private final CancelRequest cancelRequest;

    public DBLogMessagesHashCleanerThread(LogMessagesFilter filter, CancelRequest cancelRequest) {
        super("DBLogMessagesHashCleanerThread");
        setDaemon(true);
        this.filter = filter;
        this.cancelRequest = cancelRequest;
    }

    @Override
    public void run() {
        while (!cancelRequest.isCancelled()) {
            try {
                Thread.sleep(PERIOD_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            filter.removeExpired();
        }
    }

    /** Cancels the shared request and waits up to timeoutMillis for the thread to end. */
    public void shutdown(long timeoutMillis) throws InterruptedException {
        cancelRequest.cancel();
        interrupt();
        join(timeoutMillis);
    }
}
