package com.dalralix.dds2.greed.service.handler.instrument.tradability;

import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;

/**
 * Manager for instrument tradability state changed.
 */
public interface IInstrumentTradabilityStateManager {
    /**
     * Subscribe to changes in tradable state.
     *
     * @param listener listener for tradability state changed
     */
    void subscribe(IUpdateTradabilityListener listener);

    /**
     * Unsubscribe listener from tradability state.
     *
     * @param listener listener for tradability state changed
     */
    void unsubscribe(IUpdateTradabilityListener listener);

    /**
     * Fire event, wrapper instrument status update message.
     *
     * @param message status update message
     */
    void fireTradabilityChanged(InstrumentStatusUpdateMessage message);
}
