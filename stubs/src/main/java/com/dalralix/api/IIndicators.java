// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** Indicator values over the history of an instrument, computed on demand. */
public interface IIndicators {
    /** The price of a bar an indicator takes as input. */
    enum AppliedPrice {
        CLOSE, OPEN, HIGH, LOW, MEDIAN_PRICE, TYPICAL_PRICE, WEIGHTED_CLOSE
    }

    /** Moving average kinds, by ordinal as the indicators' parameters give them. */
    enum MaType {
        SMA, EMA, WMA, DEMA, TEMA, TRIMA, KAMA, MAMA, T3
    }

    /**
     * The outputs of the indicator of that name at the completed bar shift bars back (1: the last completed one).
     *
     * @throws JFException for an indicator this platform does not compute, or too little history
     */
    Object[] calculateIndicator(Instrument instrument, Period period, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, int shift) throws JFException;
}
