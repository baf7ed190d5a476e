package com.dalralix.dds2.greed.service.handler.instrument.selection;

/**
 * InstrumentEventManager calls this only for events with a non-null instrument.
 */
public interface IInstrumentSelectionListener {
    /**
     * send event
     *
     * @param event instrumentSelectionEvent
     */
    void instrumentSelected(InstrumentSelectionEvent event);
}
