package com.dalralix.dds2.greed.service.handler.instrument;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.service.handler.instrument.selection.IInstrumentSelectionListener;

import java.util.Set;

public interface IInstrumentEventManager {
    /**
     * Add selection listener.
     */
    void subscribe(IInstrumentSelectionListener instrumentSelectionListener);

    /**
     * Remove selection listener.
     */
    void unsubscribe(IInstrumentSelectionListener instrumentSelectionListener);

    /**
     * Fire instrument selection event with currently selected instrument.
     */
    void fireInstrumentSelected();

    /**
     * Fire instrument selection event with new selected instrument.
     */
    void fireInstrumentSelected(Instrument instrument);

    /**
     * Stores the instrument under the given id, or removes that id's entry when instrument is
     * null, then notifies listeners.
     */
    void fireInstrumentSelected(Long applicableId, Instrument instrument);

    /**
     * Get currently selected instrument.
     */
    Instrument getSelectedInstrument();

    /**
     * Returns null when no instrument is stored for the id.
     */
    Instrument getSelectedInstrument(Long applicableId);

    Set<Instrument> getSelectedInstruments();

    void clear();
}
