// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.instrument;

import java.util.Set;

/** A kind of instrument (forex, metals, commodities ...) with its members. */
public interface IInstrumentGroup {
    boolean isForex();
    boolean isCrypto();
    boolean isCfdStocks();
    Set<IFinancialInstrument> getInstruments();
}
