// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;

public class TicksFeedDescriptor extends FeedDescriptor {

    public TicksFeedDescriptor(Instrument instrument) {
        super(DataType.TICKS, instrument, null, Period.TICK);
    }
}
