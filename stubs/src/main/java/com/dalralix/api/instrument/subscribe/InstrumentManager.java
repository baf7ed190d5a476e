// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.instrument.subscribe;

import com.dalralix.api.Instrument;

public final class InstrumentManager {
    /** The instrument that stays subscribed when everything else is unsubscribed. */
    public static final Instrument DEFAULT_SUBSCRIBED_INSTRUMENT = Instrument.EURUSD;

    private InstrumentManager() {
    }
}
