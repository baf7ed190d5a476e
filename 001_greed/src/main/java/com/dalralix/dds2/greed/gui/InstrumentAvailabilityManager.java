package com.dalralix.dds2.greed.gui;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tells whether the account may use an instrument: one of the supported instruments that the
 * start registers in GreedContext; while none are registered, every known instrument is allowed.
 */
public final class InstrumentAvailabilityManager {

    private static final InstrumentAvailabilityManager INSTANCE = new InstrumentAvailabilityManager();

    private InstrumentAvailabilityManager() {
    }

    public static InstrumentAvailabilityManager getInstance() {
        return INSTANCE;
    }

    public boolean isAllowed(Instrument instrument) {
        return instrument != null && isAllowed(instrument.getName());
    }

    /** The instrument's name, such as "EUR/USD". */
    public boolean isAllowed(String instrument) {
        if (instrument == null || Instrument.fromString(instrument) == null) {
            return false;
        }
        Set<String> supported = GreedContext.getSupportedInstrument();
        return supported.isEmpty() || supported.contains(instrument);
    }

    /** The names of the allowed instruments, in the order of the instrument list. */
    public Set<String> getWhiteList() {
        Set<String> whiteList = new LinkedHashSet<>();
        for (Instrument instrument : Instrument.values()) {
            if (isAllowed(instrument)) {
                whiteList.add(instrument.getName());
            }
        }
        return whiteList;
    }
}
