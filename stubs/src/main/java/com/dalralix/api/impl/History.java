// Stand-in for the trading API's chart history (outside code): the history that a chart's indicators are calculated on.
package com.dalralix.api.impl;

import com.dalralix.api.IHistory;
import com.dalralix.api.Instrument;

public class History {
    private final Instrument instrument;
    private final IHistory history;

    public History(Instrument instrument, IHistory history) {
        this.instrument = instrument;
        this.history = history;
    }
}
