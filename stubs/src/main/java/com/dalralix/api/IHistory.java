// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.List;

public interface IHistory {
    ITick getLastTick(Instrument instrument) throws JFException;

    /** Time of the last tick of the instrument, or -1 while there is none. */
    default long getTimeOfLastTick(Instrument instrument) throws JFException {
        ITick tick = getLastTick(instrument);
        return tick == null ? -1 : tick.getTime();
    }
    List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) throws JFException;
    void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener ordersListener,
            LoadingProgressListener progressListener) throws JFException;
}
