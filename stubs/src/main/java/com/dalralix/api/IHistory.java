// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import com.dalralix.api.feed.IFeedDescriptor;

import java.util.List;

public interface IHistory {
    ITick getLastTick(Instrument instrument) throws JFException;

    /** Time of the last tick of the instrument, or -1 while there is none. */
    default long getTimeOfLastTick(Instrument instrument) throws JFException {
        ITick tick = getLastTick(instrument);
        return tick == null ? -1 : tick.getTime();
    }
    List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) throws JFException;
    /**
     * What the descriptor asks for between from and to, oldest first: ticks, or bars that start in the range.
     *
     * @throws JFException when this history cannot give that kind of data
     */
    default List<ITimedData> getFeedData(IFeedDescriptor feedDescriptor, long from, long to) throws JFException {
        throw new JFException("No " + feedDescriptor.getDataType() + " history here");
    }

    void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener ordersListener,
            LoadingProgressListener progressListener) throws JFException;

    /**
     * The bar of the period shift bars back from the bar under way (0: the bar under way, 1: the last completed one),
     * from the feed data of this history.
     *
     * @throws JFException when the history has no such bar
     */
    default IBar getBar(Instrument instrument, Period period, OfferSide side, int shift) throws JFException {
        long to = getTimeOfLastTick(instrument);
        if (to < 0) {
            throw new JFException("No quotes of " + instrument);
        }
        long span = Math.max(period.getInterval(), 1000L) * (shift + 2);
        for (int attempt = 0; attempt < 12; attempt++, span *= 2) {
            List<ITimedData> bars = getFeedData(
                    new com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor(instrument, period, side, null), to - span, to);
            if (bars.size() > shift) {
                return (IBar) bars.get(bars.size() - 1 - shift);
            }
        }
        throw new JFException("No bar " + shift + " back of " + instrument + " " + period);
    }
}
