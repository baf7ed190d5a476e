/*
 * Immutable value carrying an applicable id and the instrument chosen for it; the instrument is
 * null when the instrument event manager reports a cleared selection, and such events are not
 * passed to its listeners.
 */
package com.dalralix.dds2.greed.service.handler.instrument.selection;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.core.IEvent;

public class InstrumentSelectionEvent implements IEvent {
    private final Long applicableId;
    private final Instrument instrument;

    /**
     * Create event.
     *
     * @param instrument selected instrument.
     */
    public InstrumentSelectionEvent(Long applicableId, Instrument instrument) {
        this.applicableId = applicableId;
        this.instrument = instrument;
    }

    public Long getApplicableId() {
        return applicableId;
    }

    /**
     * Get selected instrument.
     */
    public Instrument getInstrument() {
        return instrument;
    }


}
