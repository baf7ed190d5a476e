/*
 * Immutable wrapper carrying one InstrumentStatusUpdateMessage to tradability listeners.
 * getMessage returns the same reference given to the constructor, so every listener receiving the
 * event works on that one message object.
 */
package com.dalralix.dds2.greed.service.handler.instrument.tradability;

import com.dalralix.dds2.greed.gui.core.IEvent;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;

/**
 * Tradability state event.
 */
public class InstrumentTradabilityStateEvent implements IEvent {

    private final InstrumentStatusUpdateMessage message;

    /**
     * Create {@link com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent}.
     *
     * @param message instrument status update message
     */
    public InstrumentTradabilityStateEvent(InstrumentStatusUpdateMessage message) {
        this.message = message;
    }

    public InstrumentStatusUpdateMessage getMessage() {
        return message;
    }
}
