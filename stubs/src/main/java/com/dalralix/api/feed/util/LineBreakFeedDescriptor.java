// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;

public class LineBreakFeedDescriptor extends FeedDescriptor {

    public LineBreakFeedDescriptor(Instrument instrument, OfferSide offerSide) {
        this(instrument, offerSide, IFeedDescriptor.DEFAULT_BASE_PERIOD, CreationPoint.CLOSE, LineBreakLookback.valueOf(3),
                IFeedDescriptor.DEFAULT_BASE_PERIOD);
    }

    public LineBreakFeedDescriptor(Instrument instrument, OfferSide offerSide, Period timeSession, CreationPoint creationPoint,
            LineBreakLookback lookback, Period basePeriod) {
        super(DataType.LINE_BREAK, instrument, offerSide, basePeriod);
        this.timeSession = timeSession;
        this.creationPoint = creationPoint;
        this.lineBreakLookback = lookback;
    }
}
