/*
 * Finds events that hold their dispatching thread too long: the caller reports when each event
 * starts and ends, a daemon thread checks the started events several times per threshold, and each
 * event past the threshold is logged once with the stack of the thread that dispatched last. The
 * start map and the recorded thread are shared under this object's lock.
 */
package com.dalralix.dds2.greed.util;

import java.awt.AWTEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the events of TracingEventQueue: an event whose dispatch lasts longer than the threshold
 * is logged once, with what the Event Dispatch Thread is doing at that moment.
 */
public class TracingEventQueueThread extends Thread {

    private static final Logger LOGGER = LoggerFactory.getLogger(TracingEventQueueThread.class);

    private final long thresholdMillis;
    /**
     * Events that have started and have not yet been processed, with the time each one started. An
     * event that never reaches eventProcessed stays here until it passes the threshold and is
     * reported.
     */
    private final Map<AWTEvent, Long> started = new HashMap<>();
    /**
     * Set by each eventDispatched call, so the stack printed for a slow event is that of the
     * latest dispatching thread.
     */
    private Thread dispatchThread;

    public TracingEventQueueThread(long thresholdMillis) {
        super("TracingEventQueueThread");
        this.thresholdMillis = thresholdMillis;
        setDaemon(true);
    }

    public synchronized void eventDispatched(AWTEvent event) {
        dispatchThread = Thread.currentThread();
        started.put(event, System.currentTimeMillis());
    }

    public synchronized void eventProcessed(AWTEvent event) {
        started.remove(event);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                // Checks five times per threshold, but never more often than every 10 ms: a
                // threshold of 100 gives 20 ms, while 20 gives 4 and so 10.
                Thread.sleep(Math.max(10L, thresholdMillis / 5));
            } catch (InterruptedException e) {
                // The exception clears the interrupt flag, so the loop test would not see it;
                // returning here ends the thread.
                return;
            }
            checkEvents();
        }
    }

    private synchronized void checkEvents() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<AWTEvent, Long>> it = started.entrySet().iterator(); it.hasNext();) {
            Map.Entry<AWTEvent, Long> entry = it.next();
            long elapsed = now - entry.getValue();
            if (elapsed > thresholdMillis) {
                StringBuilder trace = new StringBuilder();
                if (dispatchThread != null) {
                    for (StackTraceElement element : dispatchThread.getStackTrace()) {
                        trace.append("\n\tat ").append(element);
                    }
                }
                LOGGER.warn("Event [" + entry.getKey().hashCode() + "] " + entry.getKey().getClass().getName()
                    + " is taking too much time on EDT (" + elapsed + " ms)" + trace);
                // reported once
                it.remove();
            }
        }
    }
}
