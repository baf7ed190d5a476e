/*
 * Keeps a list of tradability listeners and passes each status update message, wrapped in a single
 * InstrumentTradabilityStateEvent, to all of them synchronously on the caller's thread. Subscribe,
 * unsubscribe and fire all lock the manager, so registration from another thread waits until a
 * running fire finishes.
 */
package com.dalralix.dds2.greed.service.handler.instrument.tradability;

import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentTradabilityStateManager implements IInstrumentTradabilityStateManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentTradabilityStateManager.class);
    private final List<IUpdateTradabilityListener> subscribers;

    public InstrumentTradabilityStateManager() {
        this.subscribers = new Vector<IUpdateTradabilityListener>();
    }

    public synchronized void subscribe(IUpdateTradabilityListener listener) {
        subscribers.add(listener);
    }

    public synchronized void unsubscribe(IUpdateTradabilityListener listener) {
        subscribers.remove(listener);
    }

    public synchronized void fireTradabilityChanged(InstrumentStatusUpdateMessage message) {
        InstrumentTradabilityStateEvent event = new InstrumentTradabilityStateEvent(message);
        publish(event);
    }

    private synchronized void publish(InstrumentTradabilityStateEvent event) {
        // Listeners are called in registration order. An Exception from one is logged and the loop
        // goes on, but an Error is not caught and stops delivery to the remaining listeners.
        for (Iterator<IUpdateTradabilityListener> iterator = subscribers.iterator(); iterator.hasNext(); ) {
            //noinspection CatchGenericClass
            try {
                iterator.next().updateTradability(event);
            } catch (Exception e) {
                // this is root exception cause it just need to log it
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        }
    }
}
