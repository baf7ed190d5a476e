package com.dalralix.dds2.greed.gui.component.ticker;

import com.dalralix.api.Instrument;

import java.math.BigDecimal;

/**
 * One row of the instruments table: the instrument, its last bid and its daily high, low and previous close.
 */
public class InstrumentHolder {

    final Instrument instrument;
    final String name;
    /** Rows of a smaller type are listed first. */
    final int type;
    /** The last bid, or null before the first tick. */
    volatile BigDecimal priceBid;
    /** NaN until the daily high/low arrives. */
    volatile double previousBidClose = Double.NaN;
    volatile double highAsk = Double.NaN;
    volatile double lowBid = Double.NaN;

    public InstrumentHolder(Instrument instrument, String name, int type) {
        this.instrument = instrument;
        this.name = name;
        this.type = type;
    }

    /** The daily candles: highs and lows of both sides, then the previous day's closes. */
    public void setData(double highAsk, double highBid, double lowAsk, double lowBid, double previousAskClose,
            double previousBidClose) {
        this.highAsk = highAsk;
        this.lowBid = lowBid;
        this.previousBidClose = previousBidClose;
    }
}
