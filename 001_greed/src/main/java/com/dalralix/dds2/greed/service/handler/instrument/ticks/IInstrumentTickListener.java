package com.dalralix.dds2.greed.service.handler.instrument.ticks;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;

public interface IInstrumentTickListener {

    /** A new tick of the listened instrument, on the event dispatch thread. */
    void onTickReceived(Instrument instrument, ITick tick);

    /** The instrument whose ticks the listener gets; it may change between ticks. */
    Instrument getListenedInstrument();
}
