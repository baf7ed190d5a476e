/*
 * Rebuilds the platform's transport: any client already in GreedContext is detached and
 * terminated, then a client listener and transport client are obtained, stored in GreedContext
 * under fixed keys and wrapped in a PlatformTransportBean. initialize runs this on the caller's
 * thread or on a new named thread, then tells each registered listener done, or failed with the
 * throwable that stopped it. All work and listener changes share this object's monitor, so
 * registering or removing a listener waits while an initialization is running.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedClientListener;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.connection.PlatformTransportBean;
import com.dalralix.dds4.transport.common.mina.ClientListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transport initializer.
 *
 */
public class TransportInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransportInitializer.class);

    /**
     * Callbacks run in registration order; a duplicate registration is called twice, and
     * removeEvent drops only its first occurrence.
     */
    private List<ITransportInitializerListener> listeners = new ArrayList<>();

    public TransportInitializer() {

    }

    public synchronized void addEvent(ITransportInitializerListener transportInitializer) {
        listeners.add(transportInitializer);
    }

    public synchronized void removeEvent(ITransportInitializerListener transportInitializer) {
        listeners.remove(transportInitializer);
    }

    public synchronized void initialize(boolean synchronously) {

        if (synchronously) {
            try {
                LOGGER.debug("Transport initialization started.");
                initializeImpl();
                LOGGER.debug("Transport initialization finished.");
                fireInitializedEvents();
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
                fireFailedEvents(e);
            }
        } else {
            // In the asynchronous path initialize returns at once and the new thread takes this
            // object's lock itself, so listeners registered after initialize returns may still
            // receive the outcome.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        LOGGER.debug("Transport initialization started.");
                        initializeImpl();
                        LOGGER.debug("Transport initialization finished.");
                        fireInitializedEvents();
                    } catch (Throwable e) {
                        LOGGER.error(e.getMessage(), e);
                        fireFailedEvents(e);
                    }
                }
            };
            Thread t = new Thread(r);
            t.setName("Transport initialization");
            t.start();
        }
    }

    private synchronized void fireInitializedEvents() {
        // Each callback has its own try, so an exception in one listener is logged and the rest
        // are still notified.
        for (ITransportInitializerListener transportInitializer : listeners) {
            try {
                transportInitializer.done();
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    private synchronized void fireFailedEvents(Throwable t) {
        for (ITransportInitializerListener transportInitializer : listeners) {
            try {
                transportInitializer.failed(t);
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    private synchronized void initializeImpl() {

        //
        // close open client listener
        //
        GreedTransportClient transportClient = GreedContext.getGreedTransportClient(this);
        if (transportClient != null) {
            LOGGER.debug("Shutting down the transport ...");
            try {
                // Empties the list returned by getListeners first, then terminates the client only
                // if it is not already terminated.
                List<ClientListener> listeners = transportClient.getListeners();
                if (listeners != null && listeners.size() > 0) {
                    listeners.clear();
                }

                if (!transportClient.isTerminated()) {
                    transportClient.terminate();
                }
            } catch (Throwable e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.error(e.getMessage(), e);
                }
            }

            LOGGER.debug("Transport shut downed");
        }

        ClientListener clientListener = GreedClientListener.getInstance();
        transportClient = GreedTransportClient.getInstance(clientListener);

        // The two objects are published together through putAll under the keys clientListener and
        // transportClient.
        Map<String, Object> tempMap = new ConcurrentHashMap<>();
        tempMap.put("clientListener", clientListener);
        tempMap.put("transportClient", transportClient);
        GreedContext.putAll(tempMap);

        PlatformTransportBean platformTransportBean = new PlatformTransportBean(clientListener, transportClient);
        GreedContext.setPlatformTransportBean(platformTransportBean);
    }

    public interface ITransportInitializerListener {

        void done();

        void failed(Throwable t);
    }
}
