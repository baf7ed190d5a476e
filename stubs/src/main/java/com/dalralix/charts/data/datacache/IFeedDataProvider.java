// Stand-in for the charts library's feed data provider interface (outside code): last ticks and daily highs/lows.
package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.hl.HighLowManager;
import com.dalralix.jss.JssManager;

public interface IFeedDataProvider {
    boolean isStopped();

    ICurvesProtocolHandler getICurvesProtocolHandler();

    /** The cached last tick, or null when none came yet. */
    TickData getLastTick(Instrument instrument);

    TickData getOrLoadLastTick(Instrument instrument);

    HighLowManager getHighLowManager(Period period);

    /** The client of the remote strategy server. */
    JssManager getJssManager();

    /** Runs the task in the provider's own thread. */
    void runTask(Runnable task);
}
