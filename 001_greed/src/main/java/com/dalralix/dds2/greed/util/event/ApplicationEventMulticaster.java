package com.dalralix.dds2.greed.util.event;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Interface to be implemented by objects that can manage a number of
 * <code>ApplicationListeners</code> and publish events to them.
 */
public interface ApplicationEventMulticaster {

    /**
     * Add a listener to be notified of all events.
     * @param listener the listener to add
     */
    void addApplicationListener(ApplicationListener listener);

    /**
     * Remove a listener from the notification list.
     * @param listener the listener to remove
     */
    void removeApplicationListener(ApplicationListener listener);

    /**
     * Shuts down the multicaster as a whole; each ApplicationListener also declares its own
     * shutdown.
     */
    void shutdown(); 
    
    /**
     * 
     * @param event the event to publish
     * @return Future is the async execution task on a given application listener
     */
    List<Future<?>> multicastEvent(ApplicationEvent event);
    
    /**
     * The flag gives the target state rather than toggling it.
     */
    void suspend(boolean isSuspended);
}
