// Stand-in for the charts library's daily high/low (outside code): current and previous ask and bid candles.
package com.dalralix.charts.data.datacache.hl;

import com.dalralix.api.Instrument;

public class HighLowInfo {
    private final Instrument instrument;
    private final Candle currentAskCandle;
    private final Candle currentBidCandle;
    private final Candle previousAskCandle;
    private final Candle previousBidCandle;

    public HighLowInfo(Instrument instrument, Candle currentAskCandle, Candle currentBidCandle,
            Candle previousAskCandle, Candle previousBidCandle) {
        this.instrument = instrument;
        this.currentAskCandle = currentAskCandle;
        this.currentBidCandle = currentBidCandle;
        this.previousAskCandle = previousAskCandle;
        this.previousBidCandle = previousBidCandle;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public Candle getCurrentAskCandle() {
        return currentAskCandle;
    }

    public Candle getCurrentBidCandle() {
        return currentBidCandle;
    }

    public Candle getPreviousAskCandle() {
        return previousAskCandle;
    }

    public Candle getPreviousBidCandle() {
        return previousBidCandle;
    }

    /** One candle's prices. */
    public static class Candle {
        public final double open;
        public final double high;
        public final double low;
        public final double close;

        public Candle(double open, double high, double low, double close) {
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
        }
    }
}
