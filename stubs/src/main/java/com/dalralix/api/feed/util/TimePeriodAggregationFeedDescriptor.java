// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;

public class TimePeriodAggregationFeedDescriptor extends FeedDescriptor {

    public TimePeriodAggregationFeedDescriptor(Instrument instrument, Period period, OfferSide offerSide, Filter filter) {
        super(DataType.TIME_PERIOD_AGGREGATION, instrument, offerSide, period);
        setFilter(filter);
    }
}
