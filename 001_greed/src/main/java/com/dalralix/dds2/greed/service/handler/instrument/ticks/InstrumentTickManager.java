/*
 * Subscribes to the feed's ticks when built and relays each tick, on the event dispatch thread, to
 * the held listeners whose listened instrument equals the tick's. The copy-on-write list lets
 * listeners be added or removed from any thread while a delivery loop is running.
 */
package com.dalralix.dds2.greed.service.handler.instrument.ticks;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.FeedDataProvider;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each new tick of the feed to the listeners of its instrument, on the event dispatch thread.
 */
public class InstrumentTickManager implements IInstrumentTickManager {

    private final List<IInstrumentTickListener> listeners = new CopyOnWriteArrayList<IInstrumentTickListener>();

    public InstrumentTickManager(FeedDataProvider feedDataProvider) {
        feedDataProvider.addTickListener(this::tickReceived);
    }

    @Override
    public void addListener(IInstrumentTickListener listener) {
        // Skips a listener that is already held, so a repeated add does not deliver its ticks
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(IInstrumentTickListener listener) {
        listeners.remove(listener);
    }

    private void tickReceived(final Instrument instrument, final ITick tick) {
        EventQueue.invokeLater(() -> {
            for (IInstrumentTickListener listener : listeners) {
                // The listened instrument is read when the task runs, not when the tick arrived.
                if (instrument.equals(listener.getListenedInstrument())) {
                    listener.onTickReceived(instrument, tick);
                }
            }
        });
    }
}
