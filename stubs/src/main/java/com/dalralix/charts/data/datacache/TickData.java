// Stand-in for the charts library's cached tick (outside code): time, ask and bid.
package com.dalralix.charts.data.datacache;

import com.dalralix.api.ITick;

public class TickData implements ITick {
    private final long time;
    private final double ask;
    private final double bid;

    public TickData(long time, double ask, double bid) {
        this.time = time;
        this.ask = ask;
        this.bid = bid;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public double getAsk() {
        return ask;
    }

    @Override
    public double getBid() {
        return bid;
    }
}
