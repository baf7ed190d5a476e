/*
 * Broadcasts market state wrappers to registered listeners synchronously on the caller's thread.
 * Registration, removal, broadcast and clear all take the instance lock, so the plain ArrayList is
 * only touched while holding it.
 */
package com.dalralix.dds2.greed.service.handler.market;

import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketStateController implements IMarketStateController {

    private static final Logger LOGGER = LoggerFactory.getLogger(MarketStateController.class);

    private List<IMarketStateListener> listeners;

    public MarketStateController() {
        listeners = new ArrayList<IMarketStateListener>();
    }

    public synchronized void addListener(IMarketStateListener listener) {
        // Duplicates by equals are ignored, so a listener added twice is called once per broadcast
        // and one removeListener drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(IMarketStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized void fireMarketState(CurrencyMarketWrapper wrapper) {
        // An Exception from one listener is logged so the others still get the wrapper.
        for (IMarketStateListener listener : listeners) {
            try {
                listener.onMarketState(wrapper);
            } catch (Exception e) {
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        }
    }

    public synchronized void clear() {
        listeners.clear();
    }

}
