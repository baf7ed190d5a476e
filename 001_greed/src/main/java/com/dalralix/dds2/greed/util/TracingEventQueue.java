/*
 * Replaces the AWT event queue so a tracing thread, built with 500L and started at construction,
 * is told when each event starts and finishes dispatch.
 */
package com.dalralix.dds2.greed.util;

import java.awt.AWTEvent;
import java.awt.EventQueue;

public class TracingEventQueue extends EventQueue {

    private TracingEventQueueThread tracingThread = new TracingEventQueueThread(500L);

    public TracingEventQueue() {

        tracingThread.start();
    }

    @Override
    protected void dispatchEvent(AWTEvent event) {

        tracingThread.eventDispatched(event);

        super.dispatchEvent(event);

        tracingThread.eventProcessed(event);
    }
}
