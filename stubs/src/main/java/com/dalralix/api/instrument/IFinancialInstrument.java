// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.instrument;

/** An instrument as listed to the user: name, description and country of its market. */
public interface IFinancialInstrument {
    String getName();
    String getDescription();
    /** The country of the market, or "" for instruments traded worldwide. */
    String getCountry();
}
