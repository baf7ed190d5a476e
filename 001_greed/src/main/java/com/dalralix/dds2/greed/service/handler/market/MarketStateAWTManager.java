/*
 * Registers itself once, when built, as a listener of the given manager. It re-posts each market
 * state it receives to its own listeners on the event dispatch thread, so they may update Swing
 * components directly.
 */
package com.dalralix.dds2.greed.service.handler.market;

import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the market states of a market state manager to its own listeners on the event dispatch
 * thread.
 */
public class MarketStateAWTManager implements IMarketStateManager, IMarketStateListener {

    private final List<IMarketStateListener> listeners = new CopyOnWriteArrayList<IMarketStateListener>();

    public MarketStateAWTManager(IMarketStateManager marketStateManager) {
        marketStateManager.addListener(this);
    }

    @Override
    public void addListener(IMarketStateListener listener) {
        // A listener that is already held is not added again, so it is called once per state.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(IMarketStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onMarketState(final CurrencyMarketWrapper wrapper) {
        EventQueue.invokeLater(() -> {
            // The loop sees the listeners held when the queued task runs.
            for (IMarketStateListener listener : listeners) {
                listener.onMarketState(wrapper);
            }
        });
    }
}
