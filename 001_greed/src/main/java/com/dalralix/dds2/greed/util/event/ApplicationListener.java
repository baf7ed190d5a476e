package com.dalralix.dds2.greed.util.event;

import java.util.EventListener;
import java.util.concurrent.Future;

/**
 * Interface to be implemented by application event listeners.
 */
public interface ApplicationListener extends EventListener {

    /**
     * Handle an application event.
     * @param event the event to respond to
     */
    Future<?> onApplicationEvent(ApplicationEvent event);

    /**
     * Declared per listener, apart from the multicaster's own shutdown.
     */
    void shutdown();
}
