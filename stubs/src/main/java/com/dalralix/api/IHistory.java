// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.List;

public interface IHistory {
    ITick getLastTick(Instrument instrument) throws JFException;
    List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) throws JFException;
    void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener ordersListener,
            LoadingProgressListener progressListener) throws JFException;
}
