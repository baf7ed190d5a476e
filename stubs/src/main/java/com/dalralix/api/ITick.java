// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public interface ITick extends ITimedData {
    double getBid();
    double getAsk();
    long getTime();

    /** The volume quoted at the ask; 0 when the quote does not tell it. */
    default double getAskVolume() {
        return 0;
    }

    /** The volume quoted at the bid; 0 when the quote does not tell it. */
    default double getBidVolume() {
        return 0;
    }
}
