// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.FeedDescriptor;

public class TickBarFeedDescriptor extends FeedDescriptor {

    public TickBarFeedDescriptor(Instrument instrument, TickBarSize tickBarSize, OfferSide offerSide, Period basePeriod) {
        super(DataType.TICK_BAR, instrument, offerSide, basePeriod);
        this.tickBarSize = tickBarSize;
    }
}
