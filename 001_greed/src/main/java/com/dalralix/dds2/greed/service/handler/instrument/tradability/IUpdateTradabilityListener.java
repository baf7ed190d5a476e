package com.dalralix.dds2.greed.service.handler.instrument.tradability;

/**
 * Listener for update instrument tradability state.
 */
public interface IUpdateTradabilityListener {

    /**
     * fire update event.
     *
     * @param event instrument tradability state.
     */
    void updateTradability(InstrumentTradabilityStateEvent event);

}
