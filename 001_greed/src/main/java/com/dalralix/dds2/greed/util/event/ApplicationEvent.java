package com.dalralix.dds2.greed.util.event;

import java.util.EventObject;

/**
 * An event that an ApplicationEventMulticaster hands to its ApplicationListeners.
 */
public abstract class ApplicationEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final long timestamp = System.currentTimeMillis();

    public ApplicationEvent(Object source) {
        super(source);
    }

    /** When the event was made, in milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }
}
