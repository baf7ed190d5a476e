package com.dalralix.dds2.greed.remotelog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lets a message through only when the same text (by its hash) was not sent within the last
 * hour, so a repeating error does not flood the server. DBLogMessagesHashCleanerThread forgets
 * the old hashes.
 */
public class LogMessagesFilter {

    static final long REPEAT_INTERVAL_MILLIS = 60L * 60L * 1000L;

    private final CancelRequest cancelRequest;
    private final Map<Integer, Long> lastAccepted = new HashMap<>();

    public LogMessagesFilter(CancelRequest cancelRequest) {
        this.cancelRequest = cancelRequest;
    }

    public synchronized boolean accept(String messageForHash) {
        if (cancelRequest.isCancelled() || messageForHash == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        Integer hash = messageForHash.hashCode();
        Long last = lastAccepted.get(hash);
        if (last != null && now - last < REPEAT_INTERVAL_MILLIS) {
            return false;
        }
        lastAccepted.put(hash, now);
        return true;
    }

    /** Forgets the hashes sent before the repeat interval. */
    public synchronized void removeExpired() {
        long oldest = System.currentTimeMillis() - REPEAT_INTERVAL_MILLIS;
        for (Iterator<Long> it = lastAccepted.values().iterator(); it.hasNext();) {
            if (it.next() < oldest) {
                it.remove();
            }
        }
    }
}
